/*
 * Serializable snapshot of the scan-in list, together with the time it was saved.
 */
package com.jalnetro.market.activity.scan.storage.bean;

import java.io.Serializable;
import java.util.List;

//"入库"列表缓存
public class ScanInListTemp implements Serializable {

    public List<ScanInCodeStatusBean> mScanInCodeListTemp;

    public long lastSaveTime;
}
