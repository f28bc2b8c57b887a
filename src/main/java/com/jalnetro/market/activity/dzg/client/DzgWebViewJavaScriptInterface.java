/*
 * Exposes page calls to native code. WebView calls interface methods off the main thread, so each
 * call is posted to a main-looper Handler and the presenter always runs on the UI thread.
 */
package com.jalnetro.market.activity.dzg.client;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.jalnetro.market.activity.dzg.presenter.DzgBrowserPresenter;

//网页中的 window.android，调用转到主线程执行
public class DzgWebViewJavaScriptInterface {

    private final DzgBrowserPresenter mPresenter;
    /**
     * Bound to the main looper whichever thread builds this object.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DzgWebViewJavaScriptInterface(DzgBrowserPresenter presenter) {
        mPresenter = presenter;
    }

    //扫描车架号，结果传给js方法callback
    @JavascriptInterface
    public void scanCarVin(final String callback) {
        mHandler.post(() -> mPresenter.scanCarVin(callback));
    }

    //拍照识别车牌，结果传给js方法callback
    @JavascriptInterface
    public void scanCarNumber(final String callback) {
        mHandler.post(() -> mPresenter.scanCarNumber(callback));
    }

    //关闭原生的加载提示
    @JavascriptInterface
    public void closeLoading() {
        mHandler.post(mPresenter::closeLoading);
    }
}
