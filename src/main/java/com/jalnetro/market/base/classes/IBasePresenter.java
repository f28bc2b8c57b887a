/*
 * Base presenter that holds its view and hands out the view's activity; the lifecycle hooks are
 * empty, so subclasses override only the ones they need.
 */
package com.jalnetro.market.base.classes;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

//基础Presenter，生命周期由BaseActivity转发
public class IBasePresenter<V extends IBaseView> {

    protected V mView;

    public IBasePresenter(V view) {
        this.mView = view;
    }

    public RxAppCompatActivity getRxAppCompatActivity() {
        return mView.getRxAppCompatActivity();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
