package com.jalnetro.market.activity.scan.qrcode.view;

import com.jalnetro.market.activity.scan.base.view.BaseScanView;

//扫描二维码视图
public interface BaseScanQrCodeView extends BaseScanView {

    //扫到的码是否可以返回
    boolean isCodeValid(String code);

    //是否显示历史按钮
    boolean showHistoryButton();
}
