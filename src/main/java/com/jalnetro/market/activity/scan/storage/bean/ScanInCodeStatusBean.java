/*
 * Plain serializable record: it is filled from the check response and shown as a list row, and its
 * barcode, lat and lng are sent on submit.
 */
package com.jalnetro.market.activity.scan.storage.bean;

import java.io.Serializable;

/**
 * A scanned code as the server checked it. barcodeStatus 1 means it may be stocked in; lat and
 * lng are the position the check was made at.
 */
public class ScanInCodeStatusBean implements Serializable {

    public String barcode;

    // 商品名称
    public String tiresName;

    public int barcodeStatus;

    // 提示或错误信息
    public String errorMessage;

    public double lat;

    public double lng;
}
