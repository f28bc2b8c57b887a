/*
 * Serializable record filled from the scan-out check; its items feed
 * ScanOutSelectAttributeAdapter, and barcodeStatus 1 marks the entries ScanOutListAdapter counts
 * as valid.
 */
package com.jalnetro.market.activity.scan.warehouse.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A scan-out code as the server checked it. items lists the SKUs the code may stand for; with
 * several, the user picks one.
 */
public class ScanOutCodeStatusBean implements Serializable {

    public String barcode;

    public String tiresName;

    public int barcodeStatus;

    public String errorMessage;

    // 产品中心id
    public String productCenterId;

    public String productSkuId;

    /**
     * May hold several entries, each pairing a productSkuId with its display attribute.
     */
    public List<ScanOutCodeProductInfo> items;

    //可选的SKU
    public static class ScanOutCodeProductInfo implements Serializable {

        public String productSkuId;

        // 规格属性
        public String attribute;
    }
}
