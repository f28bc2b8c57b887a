/*
 * Runs an in-app browser screen. It takes its start URL from saved state or the launching intent,
 * and finishes the activity when there is none. It sets up a WebView with a JavaScript bridge, and
 * serves the page's image-upload and scan requests. Each request first walks a list of permissions
 * one at a time, then starts a picker or scanner with its own request code. onActivityResult
 * routes on that code and sends the outcome to a pending ValueCallback or to a named page
 * function. The pending callbacks and the function name each hold one outstanding request and are
 * cleared once it is delivered; results arrive only if the host activity passes them to
 * onActivityResult.
 */
package com.jalnetro.market.activity.dzg.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CacheResourcesEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.jalnetro.market.activity.dzg.client.DzgAPPWebChromeClient;
import com.jalnetro.market.activity.dzg.client.DzgAPPWebViewClient;
import com.jalnetro.market.activity.dzg.client.DzgWebViewJavaScriptInterface;
import com.jalnetro.market.activity.dzg.view.DzgBrowserView;
import com.jalnetro.market.activity.scan.vin.VinScannerActivity;
import com.jalnetro.market.base.classes.IBasePresenter;
import com.jalnetro.market.base.utils.CookieUtils;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.plugins.original.method.CarLicenseOcrMethod;
import com.jalnetro.plugins.original.utils.PermissionUtils;

import gov.lanrario.lunzi.util.LanrarioListUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;
import gov.lanrario.picture.GlideEngine;
import gov.lanrario.picture.ImageCacheUtils;
import gov.lanrario.picture.PictureConfigUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DzgBrowserPresenter extends IBasePresenter<DzgBrowserView> {

    /**
     * Kept separately from the base class's mView but set from the same constructor argument; most
     * calls here go through this field.
     */
    private DzgBrowserView mIDzgBrowserView;
    /**
     * Pending single-Uri upload callback, set just before the picker opens with code 4014 and set
     * back to null as soon as a value or null is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array upload callback, used with request code 4015 and cleared on every exit
     * from that branch.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private CarLicenseOcrMethod mCarLicenseOcrMethod;
    /**
     * Name of the page function that receives a scanned VIN or plate number; both scan flows share
     * it, so only one scan can be outstanding at a time.
     */
    private String jsCallbackFunctionName;
    /**
     * Start URL; this, not nowLoadingUrl, is what onSaveInstanceState writes back, so a restored
     * screen begins again from it.
     */
    private String originalUrl;
    /**
     * Starts equal to originalUrl and is then updated only through setNowLoadingUrl.
     */
    private String nowLoadingUrl;

    public DzgBrowserPresenter(DzgBrowserView mIDzgBrowserView, Bundle savedInstanceState) {
        super(mIDzgBrowserView);
        this.mIDzgBrowserView = mIDzgBrowserView;
        this.mCarLicenseOcrMethod = new CarLicenseOcrMethod();
        // Saved state is checked first, so a recreated activity keeps its first URL even if the
        // intent carries a different one.
        if (savedInstanceState != null) {
            originalUrl = savedInstanceState.getString("path");
        }
        if (StringUtils.isEmpty(originalUrl) && getRxAppCompatActivity().getIntent() != null && getRxAppCompatActivity().getIntent().hasExtra("path")) {
            originalUrl = getRxAppCompatActivity().getIntent().getStringExtra("path");
        }
        // With no usable URL the activity is cancelled and finished, and the return leaves
        // nowLoadingUrl null.
        if (LanrarioStringUtils.isBlank(originalUrl)) {
            this.mIDzgBrowserView.getBaseActivity().setResult(Activity.RESULT_CANCELED);
            this.mIDzgBrowserView.getBaseActivity().finish();
            return;
        }
        nowLoadingUrl = originalUrl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "path" key that the constructor reads back, so recreation goes
        // through the same lookup.
        outState.putString("path", originalUrl);
        super.onSaveInstanceState(outState);
    }

    public String getNowLoadingUrl() {
        return nowLoadingUrl;
    }

    public void setNowLoadingUrl(String nowLoadingUrl) {
        this.nowLoadingUrl = nowLoadingUrl;
    }

    @Override
    public RxAppCompatActivity getRxAppCompatActivity() {
        return mIDzgBrowserView.getRxAppCompatActivity();
    }

    /**
     * Must be forwarded from the host activity. Each case matches the code passed to forResult or
     * startActivityForResult in this class, and every exit clears the state that request set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4014: {
                // No pending callback means the result does not belong to an open chooser, so it
                // is dropped.
                if (mUploadMessage == null) {
                    return;
                }
                // Cancel or no data still delivers null, so the page's file input is not left
                // waiting, and the callback is released.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }
                List<LocalMedia> pathLocalMedias = PictureSelector.obtainMultipleResult(data);
                if (pathLocalMedias == null || pathLocalMedias.size() < 1) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }
                LocalMedia pathLocalMedia = pathLocalMedias.get(0);
                String path;
                // The compressed file is used when one exists; otherwise the original path is
                // used.
                if (pathLocalMedia.isCompressed()) {
                    path = pathLocalMedia.getCompressPath();
                } else {
                    path = pathLocalMedia.getPath();
                }
                Uri uri;
                // A "content" prefix, checked case-insensitively, is parsed as is; any other
                // string is treated as a file path, so "/storage/a.jpg" becomes a file URI for
                // that file.
                if (LanrarioStringUtils.nullStrToEmpty(path).toLowerCase().startsWith("content")) {
                    uri = Uri.parse(path);
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                // An empty URI string is reported as null rather than as a Uri.
                if (uri == null || LanrarioStringUtils.isBlank(uri.toString())) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    mUploadMessage.onReceiveValue(uri);
                }
                mUploadMessage = null;
                return;
            }
            case 4015: {
                if (mUploadMessageForAndroid5 == null) {
                    return;
                }
                if (resultCode != Activity.RESULT_OK || data == null) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                    mUploadMessageForAndroid5 = null;
                    return;
                }
                // The picker is launched with maxSelectNum(1), but this loop converts every
                // returned item, so the array length always equals the list size.
                List<LocalMedia> pathLocalMedias = PictureSelector.obtainMultipleResult(data);
                if (pathLocalMedias == null || pathLocalMedias.size() < 1) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                    mUploadMessageForAndroid5 = null;
                    return;
                }
                Uri[] uris = new Uri[pathLocalMedias.size()];
                for (int i = 0; i < pathLocalMedias.size(); i++) {
                    LocalMedia pathLocalMedia = pathLocalMedias.get(i);
                    String path;
                    if (pathLocalMedia.isCompressed()) {
                        path = pathLocalMedia.getCompressPath();
                    } else {
                        path = pathLocalMedia.getPath();
                    }
                    // The same content-or-file rule as the single-Uri case is applied to each
                    // element.
                    if (LanrarioStringUtils.nullStrToEmpty(path).toLowerCase().startsWith("content")) {
                        uris[i] = Uri.parse(path);
                    } else {
                        uris[i] = Uri.fromFile(new File(path));
                    }
                }
                mUploadMessageForAndroid5.onReceiveValue(uris);
                mUploadMessageForAndroid5 = null;
                return;
            }
            case 4016: {
                // A blank VIN counts as failure; the function name is cleared without calling the
                // page.
                if (resultCode != Activity.RESULT_OK || data == null || LanrarioStringUtils.isBlank(data.getStringExtra("carVin"))) {
                    jsCallbackFunctionName = null;
                    return;
                }
                // The VIN is escaped before it goes inside the single-quoted argument, so quotes
                // or backslashes in it cannot end the literal.
                mIDzgBrowserView.writeJsToWebView("javascript:" + jsCallbackFunctionName + "('" + escapeJsString(data.getStringExtra("carVin")) + "')");
                jsCallbackFunctionName = null;
                return;
            }
            case 4017: {
                // This branch does not look at resultCode; an empty list shows an error and drops
                // the pending function name.
                List<LocalMedia> pathLocalMedias = PictureSelector.obtainMultipleResult(data);
                if (pathLocalMedias.size() <= 0) {
                    mIDzgBrowserView.showErrorHud("照片获取失败");
                    jsCallbackFunctionName = null;
                    return;
                }
                LocalMedia pathLocalMedia = pathLocalMedias.get(0);
                String path = null;
                // Preference order: the compressed file if it still exists on disk, then the
                // Android Q copy path, then the original path.
                if (pathLocalMedia.isCompressed()) {
                    path = pathLocalMedia.getCompressPath();
                }
                if (path == null || !new File(path).exists()) {
                    if (pathLocalMedia.getAndroidQToPath() != null) {
                        path = pathLocalMedia.getAndroidQToPath();
                    } else {
                        path = pathLocalMedia.getPath();
                    }
                }
                // Only a plain file path goes on to recognition; blank paths and content URIs end
                // here with an error.
                if (LanrarioStringUtils.isBlank(path)
                        || LanrarioStringUtils.nullStrToEmpty(path).toLowerCase().startsWith("content")) {
                    mIDzgBrowserView.showErrorHud("车牌识别失败，请重试");
                    jsCallbackFunctionName = null;
                    return;
                }
                // The callback reads jsCallbackFunctionName when the result comes in, not when
                // recognition starts, and clears it on both success and failure.
                mCarLicenseOcrMethod.startOcr(path, mIDzgBrowserView.getRxAppCompatActivity(), new CarLicenseOcrMethod.CarLicenseOcrResultCallback() {
                    @Override
                    public void onResult(boolean result, String carNumber) {
                        if (!result || LanrarioStringUtils.isBlank(carNumber)) {
                            mIDzgBrowserView.showErrorHud("车牌识别失败，请重试");
                            jsCallbackFunctionName = null;
                            return;
                        }
                        mIDzgBrowserView.writeJsToWebView("javascript:" + jsCallbackFunctionName + "('" + escapeJsString(carNumber) + "')");
                        jsCallbackFunctionName = null;
                    }
                });
                return;
            }
        }
    }

    /**
     * Camera and storage are checked in that order before the single-file picker opens.
     */
    public void openImageChooserActivity(ValueCallback<Uri> mUploadMessage) {
        List<String> requestPermissionList = new ArrayList<>();
        requestPermissionList.add(Manifest.permission.CAMERA);
        requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openImageChooserActivityPermission(mUploadMessage, requestPermissionList, 0);
    }

    /**
     * Recursive walk over requestPermissionList. Each step either finds the permission already
     * granted and moves to position + 1, or asks for it and moves on from the answer. Past the end
     * it opens the picker. Example: camera granted and storage refused once gives 0 -> 1 ->
     * request -> onDenied(never=false) -> 2 -> picker opens anyway.
     */
    private void openImageChooserActivityPermission(final ValueCallback<Uri> mUploadMessage, final List<String> requestPermissionList, final int position) {
        if (position >= requestPermissionList.size()) {
            startOpenImageChooserActivity(mUploadMessage);
            return;
        }
        final String requestPermission = requestPermissionList.get(position);
        boolean hasPermission;
        try {
            // Any exception from the check counts as not granted, so the permission is requested
            // instead of failing the whole flow.
            hasPermission = PackageManager.PERMISSION_GRANTED ==
                    ActivityCompat.checkSelfPermission(mIDzgBrowserView.getContext(), requestPermission);
        } catch (Exception e) {
            e.printStackTrace();
            hasPermission = false;
        }
        if (hasPermission) {
            openImageChooserActivityPermission(mUploadMessage, requestPermissionList, position + 1);
            return;
        }
        XXPermissions.with(mView.getBaseActivity())
                .permission(requestPermission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        openImageChooserActivityPermission(mUploadMessage, requestPermissionList, position + 1);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        boolean hasPermission;
                        try {
                            // Re-checks the first reported permission, so a denial callback for a
                            // permission that is in fact granted still moves on as granted.
                            hasPermission = !LanrarioListUtils.isEmpty(permissions) &&
                                    PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(mView.getContext(), permissions.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasPermission = false;
                        }
                        if (hasPermission) {
                            openImageChooserActivityPermission(mUploadMessage, requestPermissionList, position + 1);
                            return;
                        }
                        // A permanent denial ends the chain: null goes to the page so its input is
                        // not left pending, and the settings dialog is shown.
                        if (never) {
                            mUploadMessage.onReceiveValue(null);
                            PermissionUtils.showSettingDialog(mView.getBaseActivity(), permissions);
                            return;
                        }
                        // A denial that is not permanent still continues to the next permission
                        // and may reach the picker; a launch failure there is handled by its
                        // catch.
                        openImageChooserActivityPermission(mUploadMessage, requestPermissionList, position + 1);
                    }
                });
    }

    private void startOpenImageChooserActivity(ValueCallback<Uri> mUploadMessage) {
        try {
            // Stored before launching so the 4014 branch of onActivityResult can find it.
            this.mUploadMessage = mUploadMessage;
            PictureSelector.create(mView.getBaseActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(new CacheResourcesEngine() {
                        @Override
                        public String onCachePath(Context context, String url) {
                            File cacheFile = ImageCacheUtils.getCacheFileTo4x(context,
                                    url);
                            return cacheFile != null ? cacheFile.getAbsolutePath() : "";
                        }
                    })
                    .setPictureStyle(PictureConfigUtils.getTakePhotoStyle(mView.getContext()))
                    .setPictureCropStyle(PictureConfigUtils.getCropStyle(mView.getContext()))
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isAndroidQTransform(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .previewEggs(true)
                    .enablePreviewAudio(false)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .compress(false)
                    .minimumCompressSize(100)
                    .cutOutQuality(80)
                    .isGif(false)
                    .openClickSound(true)
                    .forResult(4014);
        } catch (Exception e) {
            e.printStackTrace();
            // A launch failure gives null to the page and clears the callback, so a later chooser
            // request starts from a clean state.
            this.mUploadMessage.onReceiveValue(null);
            this.mUploadMessage = null;
            mIDzgBrowserView.showErrorHud("请检查是否已经给予权限");
        }
    }

    /**
     * Array-callback version of openImageChooserActivity; it asks for the same two permissions and
     * reports through code 4015.
     */
    public void openImageChooserActivityV5(ValueCallback<Uri[]> mValueCallback) {
        List<String> requestPermissionList = new ArrayList<>();
        requestPermissionList.add(Manifest.permission.CAMERA);
        requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openImageChooserActivityV5Permission(mValueCallback, requestPermissionList, 0);
    }

    /**
     * Same permission walk as openImageChooserActivityPermission, ending in
     * startOpenImageChooserActivityV5 instead.
     */
    private void openImageChooserActivityV5Permission(final ValueCallback<Uri[]> mUploadMessageForAndroid5, final List<String> requestPermissionList, final int position) {
        if (position >= requestPermissionList.size()) {
            startOpenImageChooserActivityV5(mUploadMessageForAndroid5);
            return;
        }
        final String requestPermission = requestPermissionList.get(position);
        boolean hasPermission;
        try {
            hasPermission = PackageManager.PERMISSION_GRANTED ==
                    ActivityCompat.checkSelfPermission(mIDzgBrowserView.getContext(), requestPermission);
        } catch (Exception e) {
            e.printStackTrace();
            hasPermission = false;
        }
        if (hasPermission) {
            openImageChooserActivityV5Permission(mUploadMessageForAndroid5, requestPermissionList, position + 1);
            return;
        }
        XXPermissions.with(mView.getBaseActivity())
                .permission(requestPermission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        openImageChooserActivityV5Permission(mUploadMessageForAndroid5, requestPermissionList, position + 1);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        boolean hasPermission;
                        try {
                            hasPermission = !LanrarioListUtils.isEmpty(permissions) &&
                                    PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(mView.getContext(), permissions.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasPermission = false;
                        }
                        if (hasPermission) {
                            openImageChooserActivityV5Permission(mUploadMessageForAndroid5, requestPermissionList, position + 1);
                            return;
                        }
                        // Null is delivered on permanent denial, as in the single-Uri flow, before
                        // the settings dialog opens.
                        if (never) {
                            mUploadMessageForAndroid5.onReceiveValue(null);
                            PermissionUtils.showSettingDialog(mView.getBaseActivity(), permissions);
                            return;
                        }
                        openImageChooserActivityV5Permission(mUploadMessageForAndroid5, requestPermissionList, position + 1);
                    }
                });
    }

    private void startOpenImageChooserActivityV5(ValueCallback<Uri[]> mUploadMessageForAndroid5) {
        try {
            // Set before the picker starts so the 4015 branch can deliver the selection.
            this.mUploadMessageForAndroid5 = mUploadMessageForAndroid5;
            PictureSelector.create(mView.getBaseActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(new CacheResourcesEngine() {
                        @Override
                        public String onCachePath(Context context, String url) {
                            File cacheFile = ImageCacheUtils.getCacheFileTo4x(context,
                                    url);
                            return cacheFile != null ? cacheFile.getAbsolutePath() : "";
                        }
                    })
                    .setPictureStyle(PictureConfigUtils.getTakePhotoStyle(mView.getContext()))
                    .setPictureCropStyle(PictureConfigUtils.getCropStyle(mView.getContext()))
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isAndroidQTransform(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .previewEggs(true)
                    .enablePreviewAudio(false)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .compress(false)
                    .minimumCompressSize(100)
                    .cutOutQuality(80)
                    .isGif(false)
                    .openClickSound(true)
                    .forResult(4015);
        } catch (Exception e) {
            e.printStackTrace();
            // Delivers null and clears the field, so a failed launch does not leave the page's
            // chooser open.
            this.mUploadMessageForAndroid5.onReceiveValue(null);
            this.mUploadMessageForAndroid5 = null;
            mIDzgBrowserView.showErrorHud("请检查是否已经给予权限");
        }
    }

    /**
     * Builds a new bridge object on every call and hands it this presenter; initWebView calls it
     * once per WebView.
     */
    private DzgWebViewJavaScriptInterface getWebViewJavaScriptInterface() {
        return new DzgWebViewJavaScriptInterface(this);
    }

    private static String escapeJsString(String value) {
        String text = LanrarioStringUtils.nullStrToEmpty(value);
        // The 16 extra characters are only a starting capacity; each escaped character adds five
        // more, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only the camera permission is needed before the VIN scanner opens.
     */
    public void scanCarVin(String jsCallbackFunctionName) {
        List<String> requestPermissionList = new ArrayList<>();
        requestPermissionList.add(Manifest.permission.CAMERA);
        scanCarVinPermission(jsCallbackFunctionName, requestPermissionList, 0);
    }


    /**
     * Same recursive permission walk as the chooser flows. On permanent denial only the settings
     * dialog is shown; no function name has been stored yet, so there is nothing to clear.
     */
    private void scanCarVinPermission(final String jsCallbackFunctionName, final List<String> requestPermissionList, final int position) {
        if (position >= requestPermissionList.size()) {
            startScanCarVin(jsCallbackFunctionName);
            return;
        }
        final String requestPermission = requestPermissionList.get(position);
        boolean hasPermission;
        try {
            hasPermission = PackageManager.PERMISSION_GRANTED ==
                    ActivityCompat.checkSelfPermission(mIDzgBrowserView.getContext(), requestPermission);
        } catch (Exception e) {
            e.printStackTrace();
            hasPermission = false;
        }
        if (hasPermission) {
            scanCarVinPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
            return;
        }
        XXPermissions.with(mIDzgBrowserView.getBaseActivity())
                .permission(requestPermission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        scanCarVinPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        boolean hasPermission;
                        try {
                            hasPermission = !LanrarioListUtils.isEmpty(permissions) &&
                                    PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(mIDzgBrowserView.getContext(), permissions.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasPermission = false;
                        }
                        if (hasPermission) {
                            scanCarVinPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
                            return;
                        }
                        // The page function is not called here, so the page gets no answer for
                        // this scan.
                        if (never) {
                            PermissionUtils.showSettingDialog(mIDzgBrowserView.getBaseActivity(), permissions);
                            return;
                        }
                        scanCarVinPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
                    }
                });
    }

    private void startScanCarVin(String jsCallbackFunctionName) {
        // Set before the scanner starts so the 4016 branch knows which page function to call.
        this.jsCallbackFunctionName = jsCallbackFunctionName;
        try {
            Intent intent = new Intent();
            intent.setClass(mIDzgBrowserView.getContext(), VinScannerActivity.class);
            mIDzgBrowserView.startActivityForResult(intent, 4016);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed launch clears the stored name, so no later result can be sent to it.
            this.jsCallbackFunctionName = null;
            mIDzgBrowserView.showErrorHud("请检查是否已经给予权限");
        }
    }

    /**
     * Camera and storage are required because the plate photo is taken with the camera and written
     * out as a file for recognition.
     */
    public void scanCarNumber(String jsCallbackFunctionName) {
        List<String> requestPermissionList = new ArrayList<>();
        requestPermissionList.add(Manifest.permission.CAMERA);
        requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scanCarNumberPermission(jsCallbackFunctionName, requestPermissionList, 0);
    }

    /**
     * Same permission walk as scanCarVinPermission, ending in startScanCarNumber.
     */
    private void scanCarNumberPermission(final String jsCallbackFunctionName, final List<String> requestPermissionList, final int position) {
        if (position >= requestPermissionList.size()) {
            startScanCarNumber(jsCallbackFunctionName);
            return;
        }
        final String requestPermission = requestPermissionList.get(position);
        boolean hasPermission;
        try {
            hasPermission = PackageManager.PERMISSION_GRANTED ==
                    ActivityCompat.checkSelfPermission(mIDzgBrowserView.getContext(), requestPermission);
        } catch (Exception e) {
            e.printStackTrace();
            hasPermission = false;
        }
        if (hasPermission) {
            scanCarNumberPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
            return;
        }
        XXPermissions.with(mIDzgBrowserView.getBaseActivity())
                .permission(requestPermission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        scanCarNumberPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        boolean hasPermission;
                        try {
                            hasPermission = !LanrarioListUtils.isEmpty(permissions) &&
                                    PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(mIDzgBrowserView.getContext(), permissions.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasPermission = false;
                        }
                        if (hasPermission) {
                            scanCarNumberPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
                            return;
                        }
                        if (never) {
                            PermissionUtils.showSettingDialog(mIDzgBrowserView.getBaseActivity(), permissions);
                            return;
                        }
                        scanCarNumberPermission(jsCallbackFunctionName, requestPermissionList, position + 1);
                    }
                });
    }

    /**
     * Opens the camera straight away, not the gallery. The result comes back under 4017, where the
     * file path is handed to plate recognition.
     */
    private void startScanCarNumber(String jsCallbackFunctionName) {
        try {
            this.jsCallbackFunctionName = jsCallbackFunctionName;
            PictureSelector.create(mView.getBaseActivity())
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .setPictureStyle(PictureConfigUtils.getTakePhotoStyle(mView.getBaseActivity()))
                    .setPictureCropStyle(PictureConfigUtils.getCropStyle(mView.getBaseActivity()))
                    .compress(true)
                    .isAndroidQTransform(true)
                    .previewImage(true)
                    .previewVideo(false)
                    .previewEggs(true)
                    .cutOutQuality(50)
                    .withAspectRatio(1200, 1200)
                    .cropImageWideHigh(1200, 1200)
                    .minimumCompressSize(100)
                    .enablePreviewAudio(false)
                    .forResult(4017);
        } catch (Exception e) {
            e.printStackTrace();
            this.jsCallbackFunctionName = null;
            mIDzgBrowserView.showErrorHud("请检查是否已经给予权限");
        }
    }

    public void closeLoading() {
        // Does nothing when there is no view.
        if (mIDzgBrowserView == null) {
            return;
        }
        mIDzgBrowserView.dismissLoadingHud();
    }

    /**
     * Call once per WebView before it loads a page; it sets cookies, settings, the JavaScript
     * bridge and both clients.
     */
    public void initWebView(WebView webView) {
        // Session cookies are removed before the ticket cookie is set, so the new cookie is not
        // lost in that removal.
        CookieUtils.removeSessionCookie(mView.getContext());
        CookieUtils.setTicketCookie(mView.getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);//DOM Storage
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // never load http content into an https page
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Page scripts reach the bridge under the name "android"; the bridge holds this presenter.
        webView.addJavascriptInterface(getWebViewJavaScriptInterface(), "android");
        // Both clients get the view, not the presenter, so page events go straight to the screen.
        webView.setWebViewClient(new DzgAPPWebViewClient(mIDzgBrowserView));
        webView.setWebChromeClient(new DzgAPPWebChromeClient(mIDzgBrowserView));
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setDrawingCacheEnabled(true);
    }
}
