/*
 * Hands the page's file pickers to the presenter, both the old single-file callback and the newer
 * array callback.
 */
package com.jalnetro.market.activity.dzg.client;

import android.net.Uri;

import com.jalnetro.market.activity.dzg.view.DzgBrowserView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

//网页选择文件交给presenter
public class DzgAPPWebChromeClient extends WebChromeClient {

    private final DzgBrowserView mIBrowserView;

    public DzgAPPWebChromeClient(DzgBrowserView browserView) {
        mIBrowserView = browserView;
    }

    //Android 5.0以下
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mIBrowserView.getPresenter().openImageChooserActivity(uploadMsg);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the chooser is handled, so the presenter has to answer
        // filePathCallback before another pick can start.
        mIBrowserView.getPresenter().openImageChooserActivityV5(filePathCallback);
        return true;
    }
}
