/*
 * Hosts the page whose address DzgBrowserPresenter keeps. loadNowUrl always loads that address and
 * onLoadUrl updates it, so a retry reloads the current page. isLoadError is cleared at each start
 * and set on error, and onPageLoadFinished uses it to show either the page or the error text.
 * Activity results are passed on to the presenter.
 */
package com.jalnetro.market.activity.dzg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnetro.market.activity.dzg.presenter.DzgBrowserPresenter;
import com.jalnetro.market.activity.dzg.view.DzgBrowserView;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.plugins.original.R;
import com.tencent.smtt.sdk.WebView;

//店掌柜网页，地址来自 path
public class DzgBrowserActivity extends BaseActivity<DzgBrowserPresenter> implements DzgBrowserView {

    private WebView mWebView;
    private TextView errorTextView;
    private boolean isLoadError;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dzg_browser;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mPresenter = new DzgBrowserPresenter(this, savedInstanceState);
        // 没有地址时presenter已关闭页面
        if (isFinishing()) {
            return;
        }
        initView();
        // Runs after initView because it needs the WebView found there.
        mPresenter.initWebView(mWebView);
        loadNowUrl();
    }

    @Override
    public void initView() {
        mWebView = findViewById(R.id.web_view);
        errorTextView = findViewById(R.id.error_tv);
        // 点击重新加载
        errorTextView.setOnClickListener(v -> loadNowUrl());
    }

    private void loadNowUrl() {
        onPageStartingLoading();
        mWebView.loadUrl(mPresenter.getNowLoadingUrl());
    }

    @Override
    public DzgBrowserPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void writeJsToWebView(String js) {
        // The script goes through loadUrl, so it runs only when js is given as a javascript: URL.
        mWebView.loadUrl(js);
    }

    @Override
    public void onReceivedError() {
        // The flag is kept until the next start, so the finish callback that follows an error
        // leaves the error text showing.
        isLoadError = true;
        dismissLoadingHud();
        mWebView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStartingLoading() {
        isLoadError = false;
        showLoadingHud("加载中...");
    }

    @Override
    public void onLoadUrl(String url) {
        mPresenter.setNowLoadingUrl(url);
    }

    @Override
    public void onPageLoadFinished() {
        dismissLoadingHud();
        // Exactly one of the page and the error text is visible, never both.
        mWebView.setVisibility(isLoadError ? View.GONE : View.VISIBLE);
        errorTextView.setVisibility(isLoadError ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    //先返回网页的上一页
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // mWebView is null when the presenter closed the screen before initView.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
