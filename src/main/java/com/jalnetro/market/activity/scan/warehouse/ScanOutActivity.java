/*
 * Runs the warehouse scan-out screen: a ZBar camera view reads barcodes, while a presenter owns
 * the scanned list, flash state and SKU checks and calls back through the view interface this
 * activity implements. Creation sizes the scanner, builds the presenter, binds views in initView
 * and only then calls the presenter's init, since initView already reads the presenter's list
 * adapter. Each exit shown here either sets RESULT_CANCELED or sets RESULT_OK with one boolean
 * extra (history, inventory selection, or photo and customer, the last optionally with the out
 * type) and finishes. Dialogs report back to the presenter through checkingFinish or
 * onAttributeSelected.
 */
package com.jalnetro.market.activity.scan.warehouse;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.jalnetro.market.activity.scan.warehouse.adapter.ScanOutSelectAttributeAdapter;
import com.jalnetro.market.activity.scan.warehouse.adapter.ScanOutSkuListAdapter;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;
import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutSkuBean;
import com.jalnetro.market.activity.scan.warehouse.presenter.ScanOutActivityPresenter;
import com.jalnetro.market.activity.scan.warehouse.view.ScanOutActivityView;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.base.utils.StatusBarWindowUtils;
import com.jalnetro.market.dialog.IosThemeDialog;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioDensityUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;
import gov.lanrario.lunzi.view.CursorTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ScanOutActivity extends BaseActivity<ScanOutActivityPresenter> implements ScanOutActivityView {

    /**
     * Shows how many entries the presenter's list adapter holds; written only by
     * requestTireCountRefresh.
     */
    private TextView countTextView;

    /**
     * 主页面
     */
    private RelativeLayout mainView;

    /**
     * Code input view handed to the presenter through getCursorTextView and emptied by
     * setCodeTextViewEmpty.
     */
    private CursorTextView mCodeInputEditText;

    /**
     * mListView shows the presenter's scanned list; mSkuListView is bound only when initView
     * reaches the SKU branch, and is visible only when the intent carries an out type.
     */
    private ListView mListView, mSkuListView;

    /**
     * 闪光灯按钮
     */
    private ImageButton openFlashBtn;


    /**
     * Camera scanner whose scan box is sized in initZBarView and which the presenter reaches
     * through getZBarView.
     */
    private ZBarView mZBarView;

    /**
     * 返回按钮
     */
    private ImageButton backImageButton;

    /**
     * 搜索按钮
     */
    private TextView searchTextView;
    /**
     * Manual code entry; its text goes to the presenter when the search view is clicked.
     */
    private EditText codeEditText;

    /**
     * 完成按钮
     */
    private View confirmButton;

    /**
     * 头部下一步提示布局
     */
    private View takePhotoHintView;


    /**
     * 历史出库按钮
     */
    private TextView historyImageButton;

    /**
     * 下一步按钮
     */
    private Button goToTakePhotoButton;

    /**
     * 下一步提示
     */
    private TextView nextStepHintTextView;


    /**
     * 出库方式
     */
    private String outSkuType = "";

    /**
     * 底部弹窗是否选择
     */
    private boolean bottomSheetHasSelect;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_out;
    }

    @Override
    public void beforeCreate(@Nullable Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The light status bar flag exists only from API 23, so older versions keep the default
        // icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 沉浸式状态栏
        StatusBarWindowUtils.setTranslucentStatus(this);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Runs before the presenter is built, so the scanner view is bound and sized before the
        // presenter receives this activity.
        initZBarView();
        // The presenter must exist before initView, which asks it for the list adapter and the car
        // photo state; init runs last, once the views are bound.
        mPresenter = new ScanOutActivityPresenter(this);
        initView();
        mPresenter.init();
    }

    @Override
    public void initView() {
        mainView = findViewById(R.id.main_view);
        // Pushes content below the translucent status bar set in beforeCreate; the cast holds only
        // while the parent layout is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        layoutParams.topMargin = super.getStatusBarHeight();
        mainView.setLayoutParams(layoutParams);

        backImageButton = findViewById(R.id.close_btn);
        backImageButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        searchTextView = findViewById(R.id.search);
        codeEditText = findViewById(R.id.et_code);
        // throttleFirst lets the first click through and drops further clicks for two seconds, and
        // bindUntilEvent ends the stream on DESTROY. Blank or whitespace-only input is ignored,
        // while non-blank text is sent untrimmed.
        RxView.clicks(searchTextView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    if (!codeEditText.getText().toString().trim().isEmpty()) {
                        mPresenter.addEditCode(codeEditText.getText().toString());
                    }
                });


        historyImageButton = findViewById(R.id.action_history);
        // Four-second throttle; RESULT_OK with jumpScanOutHistory tells the caller to open the
        // history screen.
        RxView.clicks(historyImageButton)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    Intent intent = new Intent();
                    intent.putExtra("jumpScanOutHistory", true);
                    setResult(RESULT_OK, intent);
                    finish();
                });
        confirmButton = findViewById(R.id.confirm_btn);
        openFlashBtn = findViewById(R.id.open_flash_ib);
        RxView.clicks(openFlashBtn)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    mPresenter.changeFlashMode();
                    setCodeInputTextViewRequestFocus();
                });
        openFlashBtn.setOnKeyListener((v, keyCode, event) -> {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                setCodeInputTextViewRequestFocus();
            }
            return true;
        });
        // Enter key events on these buttons are consumed, so Enter cannot trigger them.
        removeEnterKeyListener(backImageButton);
        removeEnterKeyListener(historyImageButton);
        removeEnterKeyListener(openFlashBtn);
        mCodeInputEditText = findViewById(R.id.code_input_edittext);
        mListView = findViewById(R.id.code_list);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.scan_list_bottom_view, mListView, false));
        mListView.setAdapter(mPresenter.getTireListAdapter());
        countTextView = findViewById(R.id.count_tv);
        // Runs only after confirmButton and countTextView are bound, since it writes to both.
        requestTireCountRefresh();
        takePhotoHintView = findViewById(R.id.takePhotoHintView);
        goToTakePhotoButton = findViewById(R.id.goToTakePhotoButton);
        findViewById(R.id.closeTakePhotoHintImageButton).setOnClickListener(v -> {
            takePhotoHintView.setVisibility(View.GONE);
            // Hiding the hint by hand restarts the presenter's countdown tied to showing it.
            mPresenter.reStartCountDownToShowGoToTakePhotoHint();
        });
        RxView.clicks(goToTakePhotoButton)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    hideToolbarSpecialHint();
                    Intent intent = new Intent();
                    intent.putExtra("selectInventory", true);
                    setResult(RESULT_OK, intent);
                    finish();
                });
        RxView.clicks(confirmButton)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    // Checks the valid count rather than the raw count that enables this button,
                    // so the button can be enabled while this check still fails. The out type is
                    // attached only when the SKU branch set it.
                    if (mPresenter.getTireListAdapter().getValiedTireCount() == 0) {
                        showErrorHud("请先添加条码信息");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("takePhotoAndSelectCustomer", true);
                        if (!outSkuType.isEmpty()) {
                            intent.putExtra("outSkuType", outSkuType);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        nextStepHintTextView = findViewById(R.id.next_step_hint_tv);

        // With a car photo already taken the method returns here, so the history button keeps its
        // layout visibility and the SKU setup below never runs.
        if (mPresenter.hasTakeCarPhoto()) {
            nextStepHintTextView.setText("下一步");
            nextStepHintTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_camera);
            nextStepHintTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            nextStepHintTextView.setText("下一步：拍摄车辆尾部正面照片\n(车牌和车身清晰可见)");
        }

        boolean showHistoryButton = getIntent().getBooleanExtra("showHistoryButton", false);
        historyImageButton.setVisibility(showHistoryButton ? View.VISIBLE : View.GONE);

        // 出库(SKU)
        mSkuListView = findViewById(R.id.sku_list);
        // Defaults to an empty map, so a missing extra reads as no out type and hides the SKU
        // list.
        HashMap<String, Object> outSkuMap = new HashMap<>();
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // 传递过来的出库sku参数
            if (extras.containsKey("outSkuMap")) {
                outSkuMap = (HashMap<String, Object>) extras.getSerializable("outSkuMap");
            }
        }
        mSkuListView.setVisibility(outSkuMap.get("outSkuType") != null ? View.VISIBLE : View.GONE);
        if (outSkuMap.get("outSkuType") != null) {
            outSkuType = outSkuMap.get("outSkuType").toString();//出库方式
            ArrayList outSkuItems = (ArrayList) outSkuMap.get("outSkuList");
            ArrayList<ScanOutSkuBean> outSkuList = new ArrayList<>();
            ScanOutSkuBean listSkuBean = null;
            HashMap<String, Object> skuItem;
            // Each item must be a map holding title, centerProductId, quantity and scanNumber.
            // Numbers go through toString then parseInt, so 4 and "4" both give 4, while a missing
            // key or non-numeric text throws.
            for (int i = 0; i < outSkuItems.size(); i++) {
                skuItem = (HashMap<String, Object>) outSkuItems.get(i);

                listSkuBean = new ScanOutSkuBean();
                listSkuBean.setSkuTitle(skuItem.get("title").toString());
                listSkuBean.setCenterProductId(Integer.parseInt(skuItem.get("centerProductId").toString()));
                listSkuBean.setQuantity(Integer.parseInt(skuItem.get("quantity").toString()));
                listSkuBean.setScanNumber(Integer.parseInt(skuItem.get("scanNumber").toString()));
                outSkuList.add(listSkuBean);
            }
            // The presenter gets the out type and the parsed rows; initSkuAdapter is the view
            // callback that attaches an SKU adapter to mSkuListView.
            mPresenter.initSkuList(outSkuType, outSkuList);
        }
    }

    /**
     * 初始化扫码View
     */
    private void initZBarView() {
        mZBarView = findViewById(R.id.zbar_view);
        // 扫描框避开状态栏和标题栏
        mZBarView.getScanBoxView().setTopOffset(LanrarioDensityUtils.getStatusHeight(this) + LanrarioDensityUtils.dp2px(this, 44));
        // Width is the screen width minus 20dp, and height is 3/8 of that width. For example, a
        // 1080px screen at density 3 gives 1080 − 60 = 1020 wide and 382 high after the int cast
        // truncates 382.5.
        mZBarView.getScanBoxView().setRectWidth(LanrarioDensityUtils.getScreenWidth(this) - LanrarioDensityUtils.dp2px(this, 20));
        float scale = (float) (3.0 / 8.0);
        float rectHeight = (LanrarioDensityUtils.getScreenWidth(this) - LanrarioDensityUtils.dp2px(this, 20)) * scale;
        mZBarView.getScanBoxView().setBarcodeRectHeight((int) rectHeight);
    }

    /**
     * 屏蔽回车键监听
     */
    private void removeEnterKeyListener(View view) {
        // Returning true for Enter consumes both its down and up events, and other keys fall
        // through to the view's normal handling.
        view.setOnKeyListener((v, keyCode, event) -> {
            return KeyEvent.KEYCODE_ENTER == event.getKeyCode();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        setCodeInputTextViewRequestFocus();
        // Enter is consumed here so it reaches no default handling; other keys go to the
        // superclass.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Marks the result cancelled before the default back handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void setCodeInputTextViewRequestFocus() {

    }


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
    public void showCanNotScanDialog(String msg) {
        // Blocking notice that back or outside taps cannot cancel; whenever it is dismissed, the
        // presenter's checkingFinish runs, guarded against a null presenter.
        new IosThemeDialog(this)
                .cancelable(false)
                .cancelOutside(false)
                .titleNeedShow(true)
                .titleString("提示")
                .contentNeedShow(true)
                .contentString(msg)
                .positiveNeedShow(true)
                .positiveString("我知道了")
                .positiveColor(ContextCompat.getColor(this, R.color.blue_238df2))
                .negativeNeedShow(false)
                .setListener(new IosThemeDialog.OnDialogStateListener() {
                    @Override
                    public void onNegativeClick(IosThemeDialog dialog) {

                    }

                    @Override
                    public void onPositiveClick(IosThemeDialog dialog) {

                    }

                    @Override
                    public void onDismiss(IosThemeDialog dialog) {
                        if (mPresenter != null) {
                            mPresenter.checkingFinish();
                        }
                    }
                })
                .build()
                .show();

    }

    @Override
    public void showBottomSheetDialog(String msg, ScanOutCodeStatusBean scanCodeStatus) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_out_select_attribute, null, false);
        ListView listView = view.findViewById(R.id.lv);
        TextView goodsTitleTextView = view.findViewById(R.id.goods_title_tv);

        // Shows the scanned item's name as the sheet title.
        goodsTitleTextView.setText(LanrarioStringUtils.nullStrToLine(scanCodeStatus.tiresName));
        AlertDialog dialog = new IosThemeDialog(this)
                .titleNeedShow(false)
                .contentNeedShow(false)
                .positiveNeedShow(false)
                .negativeNeedShow(false)
                .customView(view)
                .leftAndRightPadding(0)
                .showAtBottom()
                .build();
        // Lists scanCodeStatus.items; the OK button passes whichever item the adapter reports as
        // selected.
        ScanOutSelectAttributeAdapter adapter = new ScanOutSelectAttributeAdapter(this, scanCodeStatus.items);
        listView.setAdapter(adapter);
        view.findViewById(R.id.okBtn).setOnClickListener(v -> {
            mPresenter.onAttributeSelected(scanCodeStatus, adapter.getSelectItem());
            // The flag is set before dismiss so the dismiss listener can tell an OK choice from
            // any other close.
            bottomSheetHasSelect = true;
            dialog.dismiss();
        });
        dialog.show();
        // After an OK close the flag is reset for the next sheet; any other close makes the
        // presenter finish its check with no choice.
        dialog.setOnDismissListener(dismissedDialog -> {
            if (bottomSheetHasSelect) {
                bottomSheetHasSelect = false;
            } else {
                mPresenter.checkingFinish();
            }
        });
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // The list height is 45% of the screen height; for example, a 2000px screen gives 900.
        layoutParams.height = (int) (LanrarioDensityUtils.getScreenHeight(this) * 0.45);
    }

    @Override
    public void initSkuAdapter(ScanOutSkuListAdapter mSkuAdapter) {
        // Expects mSkuListView to have been bound by the SKU branch of initView.
        mSkuListView.setAdapter(mSkuAdapter);
    }

    @Override
    public void showTakePhotoHint() {
        takePhotoHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolbarSpecialHint() {
        takePhotoHintView.setVisibility(View.GONE);
    }

    @Override
    public void setCodeTextViewEmpty() {
        setCodeInputTextViewRequestFocus();
        // Empties the code input view.
        mCodeInputEditText.setText("");
    }

    @Override
    public void requestTireCountRefresh() {
        int count = 0;
        // A null adapter counts as zero entries.
        if (null != mPresenter.getTireListAdapter()) {
            count = mPresenter.getTireListAdapter().getCount();
        }

        // Zero entries disables the confirm button and greys it, while one or more enables it in
        // blue; the label then reads, for example, 已添加 3 条.
        if (count < 1) {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e67c7c7c));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e6238df2));
        }

        countTextView.setText("已添加 " + String.valueOf(count) + " 条");
    }

}
