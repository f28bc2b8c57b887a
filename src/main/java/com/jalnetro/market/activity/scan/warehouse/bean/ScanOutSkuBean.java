/*
 * Holds one SKU row of a scan-out list: its title, the quantity allowed out, how many codes have
 * been scanned against it, and the product-center id that scanned codes are matched on.
 */
package com.jalnetro.market.activity.scan.warehouse.bean;

import java.io.Serializable;

public class ScanOutSkuBean implements Serializable {

    public String skuTitle;

    /**
     * Acts as the cap for scanNumber: a scan is refused once scanNumber + 1 would exceed it.
     */
    public int quantity;

    // 已扫描数量
    public int scanNumber;

    // 产品中心id
    public int centerProductId;

    public String getSkuTitle() {
        return skuTitle;
    }

    public void setSkuTitle(String skuTitle) {
        this.skuTitle = skuTitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getScanNumber() {
        return scanNumber;
    }

    public void setScanNumber(int scanNumber) {
        this.scanNumber = scanNumber;
    }

    public int getCenterProductId() {
        return centerProductId;
    }

    public void setCenterProductId(int centerProductId) {
        this.centerProductId = centerProductId;
    }
}
