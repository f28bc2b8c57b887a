/*
 * Serializable snapshot of the scan-out list, with its save time and the car photo string.
 */
package com.jalnetro.market.activity.scan.warehouse.bean;

import java.io.Serializable;
import java.util.List;

//"出库"列表缓存
public class ScanOutListTemp implements Serializable {

    public List<ScanOutCodeStatusBean> mScanOutCodeListTemp;

    public long lastSaveTime;

    // 已拍摄的车辆照片
    public String carImage;
}
