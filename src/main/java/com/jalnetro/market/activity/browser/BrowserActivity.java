/*
 * Shows a loading bar and an error text around the WebView and switches between them through the
 * BrowserActivityView callbacks, which both APPWebViewClient and this class call. The url is
 * remembered through onLoadUrl, so a tap on the error text reloads the latest page with the same
 * headers map.
 */
package com.jalnetro.market.activity.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.jalnetro.market.activity.browser.client.APPWebViewClient;
import com.jalnetro.market.activity.browser.presenter.BrowserActivityPresenter;
import com.jalnetro.market.activity.browser.view.BrowserActivityView;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.util.HashMap;

/**
 * In-app browser: opens the "url" extra in the X5 WebView with the "headers" extra; links go
 * through APPWebViewClient.
 */
public class BrowserActivity extends BaseActivity<BrowserActivityPresenter> implements BrowserActivityView {

    private WebView mWebView;
    private View mLoadingView;
    private View mErrorView;
    private HashMap<String, String> mHeaders;
    private String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void afterCreate(Bundle savedInstanceState) {
        mPresenter = new BrowserActivityPresenter(this);
        String url = getIntent().getStringExtra("url");
        // A blank or missing url closes the screen at once with RESULT_CANCELED.
        if (LanrarioStringUtils.isBlank(url)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // This map object is the one passed to APPWebViewClient in initView, so the Authorization
        // entry added below lands in the object the client was given.
        mHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("headers");
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        // initView must run after mHeaders is set, because the client is built with that map.
        initView();
        //首页同样带上登录token
        String token = UserUtils.getAccessToken(this);
        if (!StringUtils.isEmpty(token)) {
            // Replaces any Authorization header from the caller; when there is no token, the
            // caller's value stays.
            mHeaders.put("Authorization", token);
        }
        onPageStartingLoading();
        // Sets mUrl before loading, so a retry after a failed first load has an address to reload.
        onLoadUrl(url);
        mWebView.loadUrl(url, mHeaders);
    }

    @Override
    public void initView() {
        mWebView = findViewById(R.id.web_view);
        mLoadingView = findViewById(R.id.pb_loading);
        mErrorView = findViewById(R.id.tv_error);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new APPWebViewClient(this, mHeaders));
        //点击重试
        mErrorView.setOnClickListener(v -> {
            onPageStartingLoading();
            mWebView.loadUrl(mUrl, mHeaders);
        });
    }

    @Override
    public BrowserActivityPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onReceivedError() {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStartingLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadUrl(String url) {
        mUrl = url;
    }

    @Override
    public void onPageLoadFinished() {
        mLoadingView.setVisibility(View.GONE);
    }

    //先在页面历史中后退
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // Hides the error text so it does not cover the page that goes back into view.
            mErrorView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // mWebView is null when the screen closed in afterCreate before initView ran.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
