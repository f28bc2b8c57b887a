/*
 * Lets the web clients, the JavaScript interface and the presenter drive the page without holding
 * the activity.
 */
package com.jalnetro.market.activity.dzg.view;

import com.jalnetro.market.activity.dzg.presenter.DzgBrowserPresenter;
import com.jalnetro.market.base.classes.IBaseView;

//店掌柜网页视图
public interface DzgBrowserView extends IBaseView {

    /**
     * The clients reach presenter actions through this.
     */
    DzgBrowserPresenter getPresenter();

    //在网页中执行js
    void writeJsToWebView(String js);

    //网页加载出错
    void onReceivedError();

    //开始加载新页面
    void onPageStartingLoading();

    //正在加载的地址
    void onLoadUrl(String url);

    //页面加载结束
    void onPageLoadFinished();
}
