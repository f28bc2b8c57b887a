/*
 * Routes the in-app browser's navigation through the com.tencent.smtt WebView and relays page
 * events to a BrowserActivityView. Every link the page opens is caught in
 * shouldOverrideUrlLoading. Internal schemes close the screen, copy text or start a phone call.
 * Some app links are dropped. Everything else is loaded again by loadUrl, which attaches a shared,
 * reused header map. Load errors, page completion and history updates are passed to the view, and
 * the history is cleared on the user-center host.
 */
package com.jalnetro.market.activity.browser.client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalnetro.market.activity.browser.view.BrowserActivityView;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.market.base.utils.LogUtils;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.utils.EnvConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class APPWebViewClient extends WebViewClient {

    /**
     * May be null; every callback except loadUrl checks it before use.
     */
    private BrowserActivityView mBrowserActivityView;
    /**
     * Never null after construction. If the caller supplied a map, that same map is changed on
     * every load, so it keeps Referer and Authorization values between loads.
     */
    private Map<String, String> headers;
    
    private static String TAG = "APPWebViewClient";

    /**
     * A null header map is replaced by an empty HashMap, so loadUrl can put and remove entries
     * without checks.
     */
    public APPWebViewClient(BrowserActivityView view, Map<String, String> headers) {
        this.mBrowserActivityView = view;
        this.headers = headers;
        if (headers == null) {
            this.headers = new HashMap<String, String>();
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // handle error with errorCode
        if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP
                || errorCode == ERROR_UNKNOWN || errorCode == ERROR_TIMEOUT
                || errorCode == ERROR_IO || errorCode == ERROR_REDIRECT_LOOP) {
            if (mBrowserActivityView != null) {
                mBrowserActivityView.onReceivedError();
            }
        }
        LogUtils.e("loadResourceTimeInfo", "onReceivedError");
    }

    
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, so no page with an invalid certificate is ever
        // shown.
        handler.cancel(); // 拒绝无效证书
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This method always returns true, so the WebView never follows a link by itself. With no
        // view attached, every link is therefore blocked.
        if (mBrowserActivityView == null) {
            return true;
        }
        
        String lowerCaseUrl = url.toLowerCase(Locale.US);
        
        //关闭页面
        if (lowerCaseUrl.equals("lanrario://finish")) {
            mBrowserActivityView.getBaseActivity().setResult(Activity.RESULT_CANCELED);
            mBrowserActivityView.getBaseActivity().finish();
            return true;
        }

        //复制到剪贴板
        if (lowerCaseUrl.startsWith("copy://")) {
            // The substring is cut from the original url, not the lowercased copy, so the copied
            // text keeps its case.
            String cont = url.substring("copy://".length());
            mBrowserActivityView.getPresenter().copyToClip(cont);
            return true;
        }

        if (lowerCaseUrl.startsWith("tel://")) {
            if (mBrowserActivityView != null && mBrowserActivityView.getContext() != null) {
                Uri num = Uri.parse("tel:" + StringUtils.getPhoneNumberFromUrl(lowerCaseUrl));

                // Without CALL_PHONE permission the dialer opens with the number filled in. With
                // the permission, the call starts at once.
                if (ActivityCompat.checkSelfPermission(mBrowserActivityView.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(num);
                    mBrowserActivityView.getContext().startActivity(intent);
                } else {
                    // Permission has already been granted

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(num);
                    mBrowserActivityView.getContext().startActivity(intent);
                }
            }
            return true;
        }

        if (lowerCaseUrl.startsWith("tel:")) {
            if (mBrowserActivityView != null && mBrowserActivityView.getContext() != null) {
                Uri num = Uri.parse(lowerCaseUrl);

                if (ActivityCompat.checkSelfPermission(mBrowserActivityView.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(num);
                    mBrowserActivityView.getContext().startActivity(intent);
                } else {
                    // Permission has already been granted

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(num);
                    mBrowserActivityView.getContext().startActivity(intent);
                }
            }
            return true;
        }

        // links that open the JD apps are not loaded in this view
        if (lowerCaseUrl.contains("st.jingxi.com")
                || lowerCaseUrl.contains("wqs.jd.com")
                || lowerCaseUrl.contains("openapp.jdmobile")
                || lowerCaseUrl.contains("applink/")
                ) {

            return true;
        }




        // Any other URL is reloaded by hand, so it goes out with the header map. Returning true
        // stops the WebView from loading it a second time without headers.
        mBrowserActivityView.onPageStartingLoading();
        mBrowserActivityView.onLoadUrl(url);
        loadUrl(view, url);

        return true;
    }

    void loadUrl(WebView view, String url) {
        String token = UserUtils.getAccessToken(mBrowserActivityView.getContext());

        // The Referer is replaced on every load with the page being left. When view is null, the
        // fixed address is set but nothing is loaded.
        headers.put("Referer", view == null ? "http://shop.example/" : view.getUrl());
        
        //登录token只发往打开的首页所在的主机
        String homeHost = Uri.parse(mBrowserActivityView.getBaseActivity().getIntent().getStringExtra("url")).getHost();
        if (!StringUtils.isEmpty(token) && homeHost != null && homeHost.equalsIgnoreCase(Uri.parse(url).getHost()))
            headers.put("Authorization", token);
        else
            headers.remove("Authorization");
        
        if (view != null)
            view.loadUrl(url, headers);
        
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        if (mBrowserActivityView != null) {
            mBrowserActivityView.onPageLoadFinished();
        }

        super.onPageFinished(view, url);
    }

    
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        //未设置用户中心地址时不清除
        String userCenterHost = EnvConfiguration.getInstance().hostConfig.BASE_USER_CENTER_HOST();
        // This only runs when a user-center host is configured and the current URL contains it.
        // The history is then cleared, so Back cannot return to pages before it.
        if (!StringUtils.isEmpty(userCenterHost) && view.getUrl().toLowerCase().contains(userCenterHost)) {
            view.clearHistory(); //清除历史记录
        }
    }


}
