/*
 * Scans until a code reads as a valid VIN, then returns it and finishes. The camera follows the
 * resumed state: it is started and spotting in onResume, stopped in onPause and released in
 * onDestroy. A rejected code shows an error dialog, and spotting restarts only when that dialog
 * closes, through onToastDialogDismiss.
 */
package com.jalnetro.market.activity.scan.vin;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.base.classes.IBasePresenter;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.util.Locale;
import java.util.regex.Pattern;

//扫描车架号(VIN)，结果以 carVin 返回
public class VinScannerActivity extends BaseActivity<IBasePresenter<?>> implements ZBarView.Delegate {

    // 17位，字母和数字，不含 I、O、Q
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    /**
     * Set in afterCreate, before the first onResume uses it.
     */
    private ZBarView mZBarView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vin_scanner;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // 扫码界面保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    @Override
    public void initView() {
        mZBarView = findViewById(R.id.zbar_view);
        mZBarView.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mZBarView.startCamera();
        mZBarView.startSpotAndShowRect();
    }

    @Override
    protected void onPause() {
        mZBarView.stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Null becomes empty, and surrounding spaces and letter case are normalised before
        // matching, so a lowercase 17-character read is accepted in upper case; 16 characters, or
        // any I, O or Q, fail.
        String vin = LanrarioStringUtils.nullStrToEmpty(result).trim().toUpperCase(Locale.US);
        if (!VIN_PATTERN.matcher(vin).matches()) {
            // 提示消失后继续扫描
            showErrorHud("未识别到正确的车架号，请重新扫描");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("carVin", vin);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onToastDialogDismiss() {
        // Also runs after the camera error dialog closes, so a failure to open the camera leads to
        // a new spotting attempt.
        mZBarView.startSpotAndShowRect();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showErrorHud("打开相机出错，请检查是否已经给予相机权限");
    }
}
