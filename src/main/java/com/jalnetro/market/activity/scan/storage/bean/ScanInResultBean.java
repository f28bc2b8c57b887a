/*
 * Serializable result record; the success helpers read only items and are recomputed on each call.
 */
package com.jalnetro.market.activity.scan.storage.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Result of a submitted scan-in order. scanCodeStatus: 1 done, 2 done and the list is to be
 * scanned anew, anything else not ready yet. items holds each code's outcome (barcodeStatus 1 is
 * stored). actionCoupon 3 means couponValue was earned, 1 that coupon activation timed out.
 */
public class ScanInResultBean implements Serializable {

    public List<ScanInCodeStatusBean> items;

    public int actionCoupon;

    public String couponValue;

    public int scanCodeStatus;

    public int getSuccessCount() {
        return getSuccessBarcodeSet().size();
    }

    /**
     * Collects the barcodes of items with barcodeStatus 1 into a set, so a barcode stored twice
     * counts once: items "A", "A" and "B", all with status 1, give a count of 2. Null items gives
     * an empty set.
     */
    public Set<String> getSuccessBarcodeSet() {
        Set<String> barcodeSet = new HashSet<>();
        if (items != null) {
            for (ScanInCodeStatusBean item : items) {
                if (item.barcodeStatus == 1) {
                    barcodeSet.add(item.barcode);
                }
            }
        }
        return barcodeSet;
    }
}
