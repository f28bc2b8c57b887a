/*
 * QR scanning screen that reports its outcome as an activity result. It gives RESULT_OK with a
 * "qrCode" extra holding either an accepted code or the history marker, or RESULT_CANCELED on
 * close or back. beforeCreate sets the window flags. afterCreate then finds the ZBarView, builds
 * the BaseScanQrCodePresenter, wires the toolbar, flash and gallery controls, and finally calls
 * the presenter's init. Subclasses supply the title and hint text, and the remaining view
 * callbacks are empty here.
 */
package com.jalnetro.market.activity.scan.qrcode.base;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.jalnetro.market.activity.scan.qrcode.presenter.BaseScanQrCodePresenter;
import com.jalnetro.market.activity.scan.qrcode.view.BaseScanQrCodeView;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.base.utils.StatusBarWindowUtils;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioDensityUtils;
import gov.lanrario.lunzi.view.CursorTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

//扫描二维码基础界面
public abstract class BaseScanQrCodeActivity extends BaseActivity<BaseScanQrCodePresenter> implements BaseScanQrCodeView {

    /**
     * Sent as the "qrCode" value with RESULT_OK when history is tapped, so the caller can tell
     * this marker apart from a real code only by comparing the string.
     */
    private static final String GO_HISTORY = "action:history";

    private ZBarView mZBarView;
    private ImageButton backImageButton;
    private TextView toolbarTitleTextView;
    private TextView bottomHintTextView;
    private ImageButton openFlashBtn;
    private RelativeLayout toolbarView;
    private ImageButton actionHistory;
    private LinearLayout selectPhotoView;
    /**
     * Read once from the "needGallery" intent extra. It is false when the extra is absent, which
     * hides the select-photo entry.
     */
    private boolean needShowGallery;

    //获取二维码控件
    @Override
    public ZBarView getZBarView() {
        return mZBarView;
    }

    //获取闪光灯按钮
    @Override
    public ImageButton getFlashControlImageButton() {
        return openFlashBtn;
    }

    @Override
    public void beforeCreate(Bundle bundle) {
        super.beforeCreate(bundle);
        // 窗口使用半透明格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 扫码界面保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 当处于浅色背景时，状态栏图标采用深黑色(仅Android 6.0以上可用)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 开启透明状态栏
        StatusBarWindowUtils.setTranslucentStatus(this);

        needShowGallery = getIntent().getBooleanExtra("needGallery", false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_scan_qr_code;
    }

    @Override
    protected void afterCreate(Bundle bundle) {
        // The order matters: mZBarView is set before the presenter exists, and initView sets
        // openFlashBtn before init() runs. Because of this, getZBarView() and
        // getFlashControlImageButton() return views rather than null during the presenter's
        // construction and init.
        initZBarView();
        mPresenter = new BaseScanQrCodePresenter(this);
        initView();
        mPresenter.init();
    }

    @Override
    public void initView() {

        toolbarView = findViewById(R.id.toolbar);
        // The cast requires the toolbar's parent to be a RelativeLayout. The top margin keeps the
        // toolbar below the translucent status bar enabled in beforeCreate.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarView.getLayoutParams();
        // 上边距设为状态栏高度
        layoutParams.topMargin = this.getStatusBarHeight();
        toolbarView.setLayoutParams(layoutParams);

        backImageButton = findViewById(R.id.close_btn);
        backImageButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        actionHistory = findViewById(R.id.action_history);
        if (showHistoryButton()) {
            actionHistory.setVisibility(View.VISIBLE);
            actionHistory.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("qrCode", GO_HISTORY);
                setResult(RESULT_OK, intent);
                finish();
            });
        } else {
            actionHistory.setVisibility(View.GONE);
        }

        openFlashBtn = findViewById(R.id.open_flash_ib);
        // throttleFirst accepts a tap and drops further taps for two seconds. For example, taps at
        // 0 s, 1 s and 2.5 s toggle the flash twice, at 0 s and 2.5 s. bindUntilEvent disposes the
        // subscription when the activity is destroyed.
        RxView.clicks(openFlashBtn)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    mPresenter.changeFlashMode();
                    setCodeInputTextViewRequestFocus();
                });
        // Returning true consumes every key event on this button, not only Enter.
        openFlashBtn.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (KeyEvent.KEYCODE_ENTER == keyCode)
                setCodeInputTextViewRequestFocus();
            return true;
        });

        toolbarTitleTextView = findViewById(R.id.toolbar_title);
        bottomHintTextView = findViewById(R.id.hint_tv);
        // A null title or hint from a subclass is shown as empty text.
        toolbarTitleTextView.setText(StringUtils.nullStrToEmpty(getToolbarTitle()));
        bottomHintTextView.setText(StringUtils.nullStrToEmpty(getHintText()));
        selectPhotoView = findViewById(R.id.select_photo_ll);

        if (needShowGallery){
            selectPhotoView.setVisibility(View.VISIBLE);
        }else{
            selectPhotoView.setVisibility(View.GONE);
        }

        selectPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectImage();
            }
        });

    }

    private void initZBarView(){
        // The scan box then spans the screen width minus 20 dp. For example, a 1080 px screen at
        // density 3 gives 1080 − 60 = 1020 px.
        mZBarView = findViewById(R.id.zbar_view);
        // 设置边框宽度
        mZBarView.getScanBoxView().setRectWidth(LanrarioDensityUtils.getScreenWidth(this) - LanrarioDensityUtils.dp2px(this,20));
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public CursorTextView getCursorTextView() {
        return null;
    }

    //获取标题
    protected abstract String getToolbarTitle();

    //获取底部提示
    protected abstract String getHintText();

    @Override
    public void hideToolbarSpecialHint() {
    }

    @Override
    public void requestTireCountRefresh() {
    }

    /**
     * This is a no-op here, so the focus requests from the flash click and key handlers do nothing
     * unless a subclass overrides it.
     */
    @Override
    public void setCodeInputTextViewRequestFocus() {
    }

    @Override
    public void setCodeTextViewEmpty() {
    }

    @Override
    public void showTakePhotoHint() {
    }

}
