/*
 * Routes navigation inside the SDK's WebView for a DzgBrowserView: telephone links open the dialer
 * or place a call, and every other URL is reported to the view and then loaded in the same
 * WebView. Load callbacks are forwarded to the view so it can show starting, finished or error
 * states. The view is given once in the constructor and shared by every callback. For a normal
 * link the order is onPageStartingLoading, then onLoadUrl, then the load itself, and
 * onPageLoadFinished follows later from onPageFinished.
 */
package com.jalnetro.market.activity.dzg.client;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalnetro.market.activity.dzg.view.DzgBrowserView;

import gov.lanrario.lunzi.util.LanrarioLogUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.util.Locale;

public class DzgAPPWebViewClient extends WebViewClient {
    private static String TAG = "DzgAPPWebViewClient";
    /**
     * Host view that gets every load-state callback and supplies the Context and activity used for
     * phone intents; it is set once by the constructor.
     */
    private DzgBrowserView mIBrowserView;

    public DzgAPPWebViewClient(DzgBrowserView browserView) {
        mIBrowserView = browserView;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // Only connection, host lookup, unknown, timeout, I/O and redirect-loop failures switch
        // the view to its error state; any other code is only logged.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNKNOWN:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_REDIRECT_LOOP:
                mIBrowserView.onReceivedError();
                break;
        }
        LanrarioLogUtils.e("loadResourceTimeInfo", "onReceivedError");
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Every certificate error is cancelled, so that page does not load and no prompt is shown.
        handler.cancel();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        String lowerCaseUrl = url.toLowerCase(Locale.US);
        if (lowerCaseUrl.startsWith("tel://")) {
            if (mIBrowserView == null) {
                return true;
            }

            // Dial without the permission, call directly when it is granted
            Uri number = Uri.parse("tel:" + LanrarioStringUtils.getPhoneNumberFromUrl(lowerCaseUrl));
            if (ActivityCompat.checkSelfPermission(mIBrowserView.getContext(),
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(number);
                mIBrowserView.getRxAppCompatActivity().startActivity(dialIntent);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(number);
            mIBrowserView.getRxAppCompatActivity().startActivity(intent);
            return true;
        } else if (lowerCaseUrl.startsWith("tel:")) {
            if (mIBrowserView == null || mIBrowserView.getContext() == null) {
                return true;
            }

            // Here the URL is already a tel: URI, so it is parsed as it is.
            Uri number = Uri.parse(lowerCaseUrl);
            if (ActivityCompat.checkSelfPermission(mIBrowserView.getContext(),
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(number);
                mIBrowserView.getContext().startActivity(dialIntent);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(number);
            mIBrowserView.getContext().startActivity(intent);
            return true;
        }
        // Every other URL is loaded here, and returning true stops the default handling, so the
        // view is told of the start and the URL before loading.
        mIBrowserView.onPageStartingLoading();
        mIBrowserView.onLoadUrl(url);
        loadUrl(webView, url);
        return true;
    }

    /**
     * Performs the load that shouldOverrideUrlLoading chose.
     */
    void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The view is told the page finished before the superclass handling runs.
        mIBrowserView.onPageLoadFinished();
        super.onPageFinished(webView, url);
    }


    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        // Logs each subresource URL the page requests, at error level.
        Log.e("TAG","onLoadResource===>"+url);
    }
}
