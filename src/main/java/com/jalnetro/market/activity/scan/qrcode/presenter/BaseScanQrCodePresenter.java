/*
 * Handles codes for the QR scan screen. A scanned or decoded code is checked, and if accepted it
 * is returned to the calling screen as the "qrCode" result. A rejected code shows an error and
 * checking resumes. It also offers picking one image from the gallery: selectImage starts the
 * picker with request code 4019. onActivityResult acts only on that code, resolves a file path
 * from the pick and hands it to the ZBarView for decoding. Inherited steps such as order polling
 * and photo capture are left empty or switched off.
 */
package com.jalnetro.market.activity.scan.qrcode.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalnetro.market.activity.scan.base.presenter.BaseScanPresenter;
import com.jalnetro.market.activity.scan.qrcode.view.BaseScanQrCodeView;
import com.jalnetro.market.base.utils.LogUtils;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioStringUtils;
import gov.lanrario.picture.GlideEngine;
import gov.lanrario.picture.PictureConfigUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//扫描二维码基础Presenter
public class BaseScanQrCodePresenter extends BaseScanPresenter<BaseAdapter, BaseScanQrCodeView> {

    public BaseScanQrCodePresenter(BaseScanQrCodeView baseScanView) {
        super(baseScanView);
    }

    //加载列表视图适配器
    @Override
    protected void initAdapter() {
        // The adapter starts with an empty list and empty key and view-id arrays, so it binds no
        // data and only fills the inherited adapter slot.
        tireListAdapter = new SimpleAdapter(
                mView.getContext(),
                new ArrayList<>(),
                R.layout.item_scan_in_code,
                new String[]{},
                new int[]{}
        );
    }

    //接收扫描到的二维码
    @Override
    public synchronized void onScanQRCodeSuccess(String resultString) {
        // The inherited handling runs first, then the code is validated. The method is
        // synchronized, so two scan callbacks cannot interleave their checks on this presenter.
        super.onScanQRCodeSuccess(resultString);
        checkScannedCode(resultString);
    }

    //扫描到二维码结束回调
    @Override
    protected void checkScannedCode(String resultString) {
        // The flag stays true on success, since the activity then finishes. On failure
        // checkingFinish() resets it and starts recognition again, so another code can be checked.
        isCheckingCode = true;
        LogUtils.d("打印resultString=" + resultString);
        // A code is accepted only if it is non-empty and mView.isCodeValid approves it. The
        // activity then finishes with that code as its result.
        if (!StringUtils.isEmpty(resultString) && mView.isCodeValid(resultString)) {
            Intent intent = new Intent();
            intent.putExtra("qrCode", resultString);
            mView.getBaseActivity().setResult(Activity.RESULT_OK, intent);
            mView.getBaseActivity().finish();
        } else {
            checkingFinish();
            mView.getBaseActivity().showErrorHud("识别失败，请重试");
        }
    }

    @Override
    public void checkSubmittedOrderStatus(String orderSn, boolean isLastTime) {
    }

    @Override
    protected boolean isTakePhotoViewNeeded() {
        return false;
    }

    @Override
    public void onSummitPollingFailed() {
    }

    //选择图片
    public void selectImage(){
        try{
            // Opens a single-image gallery picker whose request code 4019 must match the check in
            // onActivityResult. Any exception while starting it is reported to the user as a
            // possible permission problem.
            PictureSelector.create(mView.getBaseActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .setPictureStyle(PictureConfigUtils.getTakePhotoStyle(mView.getBaseActivity()))
                    .setPictureCropStyle(PictureConfigUtils.getCropStyle(mView.getBaseActivity()))
                    .compress(false)
                    .isAndroidQTransform(true)
                    .previewImage(true)
                    .previewVideo(false)
                    .previewEggs(true)
                    .cutOutQuality(100)
                    .maxSelectNum(1)
                    .withAspectRatio(1200, 1200)
                    .cropImageWideHigh(1200, 1200)
                    .minimumCompressSize(2000)
                    .enablePreviewAudio(false)
                    .forResult(4019);
        }catch (Exception e){
            e.printStackTrace();
            mView.getBaseActivity().showErrorHud("请检查是否已经给予权限");
        }
    }

    //返回图片
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked. The data is read as a list of picked media, and only
        // the first item is used.
        if(requestCode == 4019){
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList.size() > 0){
                LocalMedia localMedia = selectList.get(0);
                String realPath = null;
                // The path is chosen in this order: the compressed path if it exists on disk, else
                // the Android Q copy path if set, else the plain path. For example, a compressed
                // path whose file is missing falls through to the next candidate.
                if(localMedia.isCompressed()){
                    realPath = localMedia.getCompressPath();
                }
                if(realPath == null || !(new File(realPath).exists())) {
                    if(localMedia.getAndroidQToPath() != null){
                        // 压缩图不可用时，改用原图路径
                        realPath = localMedia.getAndroidQToPath();
                    }else{
                        realPath = localMedia.getPath();
                    }
                }
                // Blank paths, and paths starting with "content" in any letter case such as a
                // content URI, get an error message instead of being decoded.
                if(LanrarioStringUtils.isBlank(realPath) || LanrarioStringUtils.nullStrToEmpty(realPath).toLowerCase().startsWith("content")){
                    mView.getBaseActivity().showErrorHud("照片获取失败");
                }else{
                    Log.e("TAG",realPath);
                    // Decoding is handed to the ZBarView, and its result is not handled in this
                    // method.
                    mView.getZBarView().decodeQRCode(realPath);
                }
            }else{
                mView.getBaseActivity().showErrorHud("照片获取失败");
            }
        }
    }

}
