/*
 * Runs a barcode stock-in screen. It sets up a ZBar camera scan box and binds the close, search,
 * history, flash and confirm controls to the presenter. The collected codes are listed through the
 * presenter's adapter. afterCreate runs initZBarView, then creates the presenter, then runs
 * initView, then calls presenter.init. The presenter calls back through the view-interface methods
 * to refresh the count, clear the input and show upload results. Every exit reports to the caller
 * through setResult: RESULT_CANCELED for close or back, and otherwise RESULT_OK, optionally with a
 * "jumpScanInHistory" or "jumpCouponList" extra.
 */
package com.jalnetro.market.activity.scan.storage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.bean.ScanInResultBean;
import com.jalnetro.market.activity.scan.storage.presenter.ScanInActivityPresenter;
import com.jalnetro.market.activity.scan.storage.view.ScanInActivityView;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.base.utils.StatusBarWindowUtils;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.market.dialog.IosThemeDialog;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioDensityUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;
import gov.lanrario.lunzi.util.LanrarioToastUtils;
import gov.lanrario.lunzi.view.CursorTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;

public class ScanInActivity extends BaseActivity<ScanInActivityPresenter> implements ScanInActivityView {
    private TextView countTextView;

    /**
     * The code input view is handed to the presenter through getCursorTextView. It is cleared
     * after the toast dialog is dismissed and whenever the presenter calls setCodeTextViewEmpty.
     */
    private CursorTextView mCodeInputEditText;

    private Button confirmButton;

    private ImageButton backImageButton;

    private EditText codeEditText;

    private TextView searchTextView;

    private TextView historyTextView;

    private ImageButton openFlashBtn;

    private RelativeLayout mainView;

    private ListView mListView;

    private ZBarView mZBarView;

    @Override
    public CursorTextView getCursorTextView() {
        return mCodeInputEditText;
    }

    @Override
    public ZBarView getZBarView() {
        return mZBarView;
    }

    @Override
    public ImageButton getFlashControlImageButton() {
        return openFlashBtn;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_in;
    }

    @Override
    public void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 禁止手机屏幕在指定的时间内自动熄灭
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices skip it
        // and keep the default status bar icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        StatusBarWindowUtils.setTranslucentStatus(this);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        initZBarView();

        // The presenter must exist before initView, because initView reads
        // mPresenter.getTireListAdapter() for the list and for the count refresh. Creating it
        // later would fail with a null presenter.
        mPresenter = new ScanInActivityPresenter(this);

        initView();

        // init runs last, so every view field, including the ZBar view and the code input, is
        // already bound when the presenter starts.
        mPresenter.init();
    }

    /**
     * Replaces the view's key listener with one that returns true only for Enter. Enter events on
     * these views are consumed and do not act as a click, while any other key returns false and is
     * handled normally.
     */
    private void removeEnterKeyListener(View v) {
        v.setOnKeyListener((view, keyCode, event) -> {
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        });
    }

    @Override
    public void initView() {
        mainView = findViewById(R.id.main_view);
        // The cast assumes main_view sits inside a FrameLayout. Its top margin is set to the
        // status bar height so content starts below the translucent status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();
        mainView.setLayoutParams(layoutParams);

        backImageButton = findViewById(R.id.close_btn);
        backImageButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        searchTextView = findViewById(R.id.search);
        codeEditText = findViewById(R.id.et_code);
        // bindUntilEvent(DESTROY) disposes the click stream when the activity is destroyed.
        // throttleFirst lets the first click through and drops any further clicks in the next 2
        // seconds.
        RxView.clicks(searchTextView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // Blank or whitespace-only input is ignored. Otherwise the untrimmed text
                        // is passed on, so "  A1 " reaches addEditCode with its spaces.
                        if (codeEditText.getText().toString().trim().isEmpty()) {
                            return;
                        }
                        mPresenter.addEditCode(codeEditText.getText().toString());
                    }
                });

        historyTextView = findViewById(R.id.action_history);
        // A 4-second throttle keeps repeated taps from calling finish twice. The caller learns to
        // open the history from the jumpScanInHistory extra.
        RxView.clicks(historyTextView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4L, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        Intent intent = new Intent();
                        intent.putExtra("jumpScanInHistory", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });



        confirmButton = findViewById(R.id.confirm_btn);

        openFlashBtn = findViewById(R.id.open_flash_ib);
        // Each accepted tap, at most one per 2 seconds, asks the presenter to toggle the flash.
        // The presenter reaches this button through getFlashControlImageButton.
        RxView.clicks(openFlashBtn)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        mPresenter.changeFlashMode();

                        // 手动要求输入框获取一次焦点
                        setCodeInputTextViewRequestFocus();
                    }
                });

        openFlashBtn.setOnKeyListener((v, keyCode, event) -> {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                // 强制输入焦点设置到输入框
                setCodeInputTextViewRequestFocus();
            }

            return true;
        });

        removeEnterKeyListener(backImageButton);
        removeEnterKeyListener(historyTextView);
        removeEnterKeyListener(openFlashBtn);

        mCodeInputEditText = findViewById(R.id.code_input_edittext);

        mListView = findViewById(R.id.code_list);
        // The footer is inflated against the list for its layout params but not attached
        // (attachToRoot false). It is added before setAdapter, which older Android versions
        // require.
        View footerView = LayoutInflater.from(this).inflate(R.layout.scan_list_bottom_view, mListView, false);
        mListView.addFooterView(footerView);
        mListView.setAdapter(mPresenter.getTireListAdapter());

        countTextView = findViewById(R.id.count_tv);
        // This runs only after confirmButton and countTextView are bound, because
        // requestTireCountRefresh writes to both. Moving it earlier would throw on a null view.
        requestTireCountRefresh();

        // Confirm is throttled to one upload request per 4 seconds. The button stays disabled
        // while the list is empty, via requestTireCountRefresh.
        RxView.clicks(confirmButton)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4L, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        mPresenter.uploadAllCodeData();
                    }
                });

        // The history entry shows only when the caller passes showHistoryButton=true. If the extra
        // is missing it defaults to false and the view is GONE.
        boolean showHistoryButton = getIntent().getBooleanExtra("showHistoryButton", false);
        historyTextView.setVisibility(showHistoryButton?View.VISIBLE:View.GONE);
    }

    private void initZBarView() {
        mZBarView = findViewById(R.id.zbar_view);
        // The scan box starts below the status bar plus 44dp, and its width is the screen width
        // minus 20dp.
        mZBarView.getScanBoxView().setTopOffset(LanrarioDensityUtils.getStatusHeight(this) + LanrarioDensityUtils.dp2px(this, 44.0F));
        mZBarView.getScanBoxView().setRectWidth(LanrarioDensityUtils.getScreenWidth(this) - LanrarioDensityUtils.dp2px(this, 20.0F));
        float scanBoxHeight = LanrarioDensityUtils.getScreenWidth(this) - LanrarioDensityUtils.dp2px(this, 20.0F);
        // The barcode rectangle is 37.5% of the box width. For example, a 1080px screen at density
        // 3 gives 1080 - 60 = 1020, then 382.5, which the int cast truncates to 382.
        float barcodeRectHeight = scanBoxHeight * 0.375f;
        mZBarView.getScanBoxView().setBarcodeRectHeight((int) barcodeRectHeight);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        setCodeInputTextViewRequestFocus();

        // Enter is consumed at activity level and never reaches super. Other keys, including Back,
        // go to the default handling.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onToastDialogDismiss() {
        mCodeInputEditText.setText("");

        // 强制输入框获取焦点
        setCodeInputTextViewRequestFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setCodeInputTextViewRequestFocus();
    }

    @Override
    public void setCodeInputTextViewRequestFocus() {

    }

    @Override
    public void setCodeTextViewEmpty() {
        setCodeInputTextViewRequestFocus();
        mCodeInputEditText.setText("");
    }

    @Override
    public void requestTireCountRefresh() {
        // A missing adapter counts as zero. getCount is read from the presenter's own adapter, not
        // the list's wrapped one, so the footer view is not counted.
        int count = mPresenter.getTireListAdapter() != null ? mPresenter.getTireListAdapter().getCount() : 0;

        // With no codes the confirm button is disabled and gets the grey-named colour. With one or
        // more it is enabled with the blue-named colour.
        if (count < 1) {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e67c7c7c));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e6238df2));
        }
        countTextView.setText("已添加 " + String.valueOf(count) + " 条");
    }

    @Override
    public void showUploadResultDialog(ScanInResultBean scanInResultResponse, List<ScanInCodeStatusBean> codeSourceItems, boolean isNeedReStart) {
        // A null or empty items list is replaced with a new empty list before the success count
        // and barcode set are read.
        if (CollectionUtils.isEmpty(scanInResultResponse.items)) {
            scanInResultResponse.items = new ArrayList<>();
        }

        // The upload counts as fully successful only when the success count equals the number of
        // submitted items. Then actionCoupon 1 shows a toast and finishes, and actionCoupon 3 with
        // a non-blank couponValue other than "[]" opens the coupon dialog. Any other case finishes
        // with RESULT_OK; for example, 3 of 3 succeeding with actionCoupon 3 and couponValue "[]"
        // just finishes.
        if (scanInResultResponse.getSuccessCount() == codeSourceItems.size()) {
            if (scanInResultResponse.actionCoupon == 1) {
                LanrarioToastUtils.showLong("入库成功，优惠券激活超时，请稍后到优惠券列表或入库记录查看激活情况");
                setResult(RESULT_OK);
                finish();
            } else {
                LanrarioToastUtils.showLong("入库成功");
                if (scanInResultResponse.actionCoupon == 3) {
                    if (!LanrarioStringUtils.isBlank(scanInResultResponse.couponValue)
                            && !scanInResultResponse.couponValue.equals("[]")) {
                        showDialogStorageScanCode(scanInResultResponse.couponValue);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            // Each submitted item whose barcode is not in the success set adds a name-and-barcode
            // entry. Entries after the first are preceded by a blank line, so two failures give
            // two blocks separated by an empty line.
            Set<String> successBarcodeSet = scanInResultResponse.getSuccessBarcodeSet();

            String content = "";
            for (ScanInCodeStatusBean codeSourceItem : codeSourceItems) {
                if (!successBarcodeSet.contains(codeSourceItem.barcode)) {
                    content += (LanrarioStringUtils.isBlank(content) ? "" : "\n\n") + "商品:" + codeSourceItem.tiresName + "\n条码:" + codeSourceItem.barcode;
                }
            }
            // The dialog cannot be cancelled and has only a positive button, so every follow-up
            // happens in onDismiss.
            new IosThemeDialog(this)
                    .cancelable(false)
                    .cancelOutside(false)
                    .titleNeedShow(true)
                    .titleString("以下商品未入库")
                    .contentNeedShow(true)
                    .contentString(StringUtils.nullStrToEmpty(content))
                    .positiveNeedShow(true)
                    .positiveString("好的")
                    .positiveColor(ContextCompat.getColor(this, R.color.blue_238df2))
                    .negativeNeedShow(false)
                    .setListener(new IosThemeDialog.OnDialogStateListener() {
                        @Override
                        public void onPositiveClick(IosThemeDialog themeDialog) {
                        }

                        @Override
                        public void onNegativeClick(IosThemeDialog themeDialog) {
                        }

                        @Override
                        public void onDismiss(IosThemeDialog themeDialog) {
                            // isNeedReStart takes priority: scanning restarts and the screen stays
                            // open. Otherwise the same coupon rule as a full success decides
                            // between the coupon dialog and finishing with RESULT_OK.
                            if (isNeedReStart) {
                                mPresenter.restartScan();
                            } else if (scanInResultResponse.actionCoupon == 3) {
                                if (!LanrarioStringUtils.isBlank(scanInResultResponse.couponValue)
                                        && !scanInResultResponse.couponValue.equals("[]")) {
                                    showDialogStorageScanCode(scanInResultResponse.couponValue);
                                } else {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    public void showNoLocationDialog() {
        // Returns early when the activity is finishing, because a dialog cannot be shown on a
        // window that is going away.
        if (isFinishing()) {
            return;
        }
        // The loading HUD is dismissed first so the location prompt is not shown on top of it.
        dismissLoadingHud();
        new IosThemeDialog(this)
                .cancelable(false)
                .cancelOutside(false)
                .titleNeedShow(true)
                .titleString("提示")
                .contentNeedShow(true)
                .contentString("长时间未获取到定位信息，请打开手机的定位功能并检查顶部下拉状态栏中定位/GPS是否被关闭")
                .positiveNeedShow(true)
                .positiveString("确定")
                .negativeNeedShow(false)
                .autoDismissWhenPositivePress(true)
                .build()
                .show();
    }

    /**
     * Plays the coupon beep, then puts couponName into the coupon tips string resource and colours
     * it with getSpanColor. The positive button restarts scanning on this screen; the negative
     * button returns RESULT_OK with jumpCouponList=true so the caller can open the coupon list.
     */
    private void showDialogStorageScanCode(String couponName) {
        mPresenter.playCouponBeepSound();

        String tips = String.format(getResources().getString(R.string.tire_storage_scancode_coupon_tips), couponName);
        SpannableStringBuilder builder = StringUtils.getSpanColor(this, 7, R.color.color_333333, R.color.color_fc1818, tips, couponName);

        new IosThemeDialog(this)
                .cancelable(false)
                .cancelOutside(false)
                .titleNeedShow(false)
                .contentNeedShow(true)
                .contentString(builder)
                .positiveNeedShow(true)
                .positiveString("继续扫码")
                .negativeNeedShow(true)
                .negativeString("去我的卡券")
                .negativeColor(getResources().getColor(R.color.blue_238df2))
                .leftAndRightPadding(130)
                .setListener(new IosThemeDialog.OnDialogStateListener() {
                    @Override
                    public void onPositiveClick(IosThemeDialog themeDialog) {
                        mPresenter.restartScan();
                    }

                    @Override
                    public void onNegativeClick(IosThemeDialog themeDialog) {
                        Intent intent = new Intent();
                        intent.putExtra("jumpCouponList", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onDismiss(IosThemeDialog themeDialog) {

                    }
                })
                .build()
                .show();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed, which finishes the activity and
        // delivers whatever result is set at that point.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void hideToolbarSpecialHint() {
        // do nothing
    }

    @Override
    public void showTakePhotoHint() {

    }
}
