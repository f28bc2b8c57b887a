/*
 * Callbacks through which the web client and presenter drive the browser screen's loading and
 * error views.
 */
package com.jalnetro.market.activity.browser.view;

import com.jalnetro.market.activity.browser.presenter.BrowserActivityPresenter;
import com.jalnetro.market.base.classes.IBaseView;

//内置浏览器
public interface BrowserActivityView extends IBaseView {

    BrowserActivityPresenter getPresenter();

    //页面加载失败
    void onReceivedError();

    //开始加载新页面
    void onPageStartingLoading();

    /**
     * Remembers the url being loaded, for the retry tap.
     */
    void onLoadUrl(String url);

    void onPageLoadFinished();
}
