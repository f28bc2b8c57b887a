/*
 * Fills in the hooks of BaseScanQrCodeActivity for a general-purpose scan: a fixed title and hint,
 * any non-blank code accepted, and the history button shown only when the caller asks for it.
 */
package com.jalnetro.market.activity.scan.qrcode;

import android.content.Intent;

import com.jalnetro.market.activity.scan.qrcode.base.BaseScanQrCodeActivity;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

//扫一扫：相机扫码或从相册选图识别，码以"qrCode"返回
public class ScanQrCodeActivity extends BaseScanQrCodeActivity {

    @Override
    protected String getToolbarTitle() {
        return "扫一扫";
    }

    @Override
    protected String getHintText() {
        return "将二维码放入框内，即可自动扫描";
    }

    //非空白的码都有效
    @Override
    public boolean isCodeValid(String code) {
        return !LanrarioStringUtils.isBlank(code);
    }

    //调用方传showHistoryButton=true时显示历史按钮
    @Override
    public boolean showHistoryButton() {
        // A missing extra reads as false, so callers that pass nothing get no history button.
        return getIntent().getBooleanExtra("showHistoryButton", false);
    }

    //选图结果交给presenter识别
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then every result goes to the presenter unfiltered, and the presenter
        // decides which request code is the image pick.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
