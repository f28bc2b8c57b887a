/*
 * Base screen for the app's activities, acting as the view side of IBaseView. Subclasses set
 * mPresenter in afterCreate, and until then every forwarded lifecycle call is skipped by a null
 * check. Two dialogs stand in for hud messages, a non-cancelable loading dialog and a timed error
 * dialog, and only one loading dialog exists at a time.
 */
package com.jalnetro.market.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jalnetro.market.base.classes.IBasePresenter;
import com.jalnetro.market.base.classes.IBaseView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import gov.lanrario.lunzi.util.LanrarioDensityUtils;
import gov.lanrario.lunzi.util.LanrarioToastUtils;

/**
 * Base screen: beforeCreate, the layout, then afterCreate (which creates mPresenter). Resume,
 * pause, destroy and saved state are forwarded to the presenter.
 */
public abstract class BaseActivity<P extends IBasePresenter> extends RxAppCompatActivity implements IBaseView {

    // 错误提示显示时长
    private static final long TOAST_DIALOG_DURATION = 1500;

    protected P mPresenter;

    private AlertDialog mLoadingDialog;
    private AlertDialog mToastDialog;
    /**
     * Main-looper handler used only for the delayed auto-dismiss of error dialogs, so onDestroy
     * can cancel them all at once.
     */
    private final Handler mHudHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract void afterCreate(Bundle savedInstanceState);

    protected void beforeCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass hook, so the toast helper is ready in beforeCreate and
        // afterCreate.
        LanrarioToastUtils.init(getApplicationContext());
        beforeCreate(savedInstanceState);
        // beforeCreate runs before the layout exists and afterCreate after it, so views can only
        // be found from afterCreate on.
        setContentView(getLayoutId());
        afterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending auto-dismiss runnables are dropped, and the dismiss listener is removed before
        // dismissing, so onToastDialogDismiss never runs during destroy.
        mHudHandler.removeCallbacksAndMessages(null);
        dismissLoadingHud();
        if (mToastDialog != null) {
            mToastDialog.setOnDismissListener(null);
            mToastDialog.dismiss();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    protected int getStatusBarHeight() {
        return LanrarioDensityUtils.getStatusHeight(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public RxAppCompatActivity getRxAppCompatActivity() {
        return this;
    }

    @Override
    public void showLoadingHud(String message) {
        dismissLoadingHud();
        if (isFinishing()) {
            return;
        }
        // Not cancelable, so it stays until dismissLoadingHud, showErrorHud or onDestroy closes
        // it.
        mLoadingDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).show();
    }

    @Override
    public void dismissLoadingHud() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * A short-lived "toast dialog" in place of the loading hud; its dismissal calls
     * onToastDialogDismiss().
     */
    @Override
    public void showErrorHud(String message) {
        dismissLoadingHud();
        if (isFinishing()) {
            return;
        }
        final AlertDialog toastDialog = new AlertDialog.Builder(this).setMessage(message).create();
        // Fires whether the timer or the user closes the dialog, since the builder leaves it
        // cancelable.
        toastDialog.setOnDismissListener(dialog -> onToastDialogDismiss());
        toastDialog.show();
        // Only the newest error dialog is kept here; each dialog still gets its own 1500 ms
        // dismiss posted below.
        mToastDialog = toastDialog;
        mHudHandler.postDelayed(toastDialog::dismiss, TOAST_DIALOG_DURATION);
    }

    @Override
    public void showErrorHud() {
        showErrorHud("网络异常，请检查网络后重试");
    }

    //错误提示消失
    protected void onToastDialogDismiss() {
    }
}
