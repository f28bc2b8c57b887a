/*
 * Contract that a screen implements so presenters and helpers can reach its context and
 * activities, show or dismiss a loading indicator and error messages, and start activities for a
 * result.
 */
package com.jalnetro.market.base.classes;

import android.content.Context;
import android.content.Intent;

import com.jalnetro.market.base.BaseActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

//基础视图
public interface IBaseView {

    //初始化控件
    void initView();

    Context getContext();

    BaseActivity getBaseActivity();

    RxAppCompatActivity getRxAppCompatActivity();

    //加载提示
    void showLoadingHud(String message);

    void dismissLoadingHud();

    //短暂的错误提示
    void showErrorHud(String message);

    //网络错误提示
    void showErrorHud();

    void startActivityForResult(Intent intent, int requestCode);
}
