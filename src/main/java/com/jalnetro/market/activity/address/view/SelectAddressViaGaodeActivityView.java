/*
 * Lets the presenter write the located detail address and the matched area name into the screen.
 */
package com.jalnetro.market.activity.address.view;

import com.jalnetro.market.base.classes.IBaseView;

public interface SelectAddressViaGaodeActivityView extends IBaseView {

    //定位得到的详细地址
    void setDetailAddress(String detailAddress);

    //省市区名称
    void setAreaName(String areaName);
}
