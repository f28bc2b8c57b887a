/*
 * Lets the user fix a store location on an AMap MapView, pick a province, city and district in
 * SelectAreaActivity, and type a detail address, then returns the result to the caller as a
 * GaodeMapLocationBean extra with RESULT_OK. All edits go into the one bean held by the presenter:
 * the text watcher writes storeAddress, and onActivityResult writes the area names, ids and
 * adCode. The presenter is built before the views because initView reads that bean to prefill the
 * fields. The MapView gets onCreate before the presenter sets up the map, and every later
 * lifecycle call is passed on to it. setDetailAddress and setAreaName are the view-interface entry
 * points that push text back into the screen.
 */
package com.jalnetro.market.activity.address;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.MapView;
import com.jakewharton.rxbinding2.view.RxView;
import com.leaf.library.StatusBarUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.jalnetro.market.activity.address.presenter.SelectAddressViaGaodeActivityPresenter;
import com.jalnetro.market.activity.address.select.SelectAreaActivity;
import com.jalnetro.market.activity.address.view.SelectAddressViaGaodeActivityView;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.dialog.IosThemeDialog;
import com.jalnetro.plugins.original.R;
import com.jalnetro.plugins.original.bean.GaodeMapLocationBean;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SelectAddressViaGaodeActivity extends BaseActivity<SelectAddressViaGaodeActivityPresenter> implements
        SelectAddressViaGaodeActivityView {

    /**
     * Tags the SelectAreaActivity launch so onActivityResult handles only that reply.
     */
    private static final int REQUEST_CODE_SELECT_AREA = 4009;

    ImageButton backImageButton;
    TextView rightActionButton;
    MapView mMapView;
    ImageView reLocationImageView;
    TextView areaTextView;
    /**
     * Created lazily and then kept, so setDetailAddress can remove and re-add the very same
     * listener instance.
     */
    TextWatcher detailAddressWatcher;
    EditText detailAddressEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_address_via_baidu;
    }

    @Override
    public void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The light-status-bar flag exists only from API 23, where it gives dark icons on the
        // white status bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, android.R.color.white), 0);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Order matters: initView reads the presenter's bean, and mMapView is only assigned inside
        // initView, so it must run before onCreate and initGaodeMap use the map.
        mPresenter = new SelectAddressViaGaodeActivityPresenter(this, getIntent(), savedInstanceState);
        initView();
        mMapView.onCreate(savedInstanceState);
        mPresenter.initGaodeMap(mMapView);
    }

    @Override
    public void initView() {
        backImageButton = findViewById(R.id.close_btn);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rightActionButton = findViewById(R.id.action_save);
        mMapView = findViewById(R.id.amapView);
        reLocationImageView = findViewById(R.id.re_location_iv);
        // throttleFirst lets only the first tap in each 2-second window through, and
        // bindUntilEvent disposes the stream on DESTROY.
        RxView.clicks(reLocationImageView)
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        mPresenter.reLocation();
                    }
                });

        areaTextView = findViewById(R.id.area_tv);
        // A 4-second throttle keeps a double tap from launching the area picker twice.
        RxView.clicks(areaTextView)
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        goSelectArea();
                    }
                });
        areaTextView.setText(LanrarioStringUtils.nullStrToEmpty(mPresenter.getGaodeMapLocationBean().getFullAreaName()));


        detailAddressEditText = findViewById(R.id.detail_address_et);
        detailAddressEditText.setText(LanrarioStringUtils.nullStrToEmpty(mPresenter.getGaodeMapLocationBean()
                .storeAddress));
        // Added after the prefill setText, so filling the field at startup does not trigger the
        // watcher.
        detailAddressEditText.addTextChangedListener(getDetailAddressWatcher());


        RxView.clicks(rightActionButton).compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(4, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        saveDataAndBack();
                    }
                });
    }

    private void goSelectArea() {
        // A null result means the region data is not loaded yet, so the picker is not opened and
        // an error hud is shown instead.
        if (mPresenter.getProvinceCityDistrictData() == null) {
            showErrorHud("请等待区域数据加载完成");
            return;
        }
        Intent intent = new Intent(SelectAddressViaGaodeActivity.this, SelectAreaActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_AREA);
    }

    private void saveDataAndBack() {
        // The checks run in order: blank address, then a missing coordinate, then no area chosen.
        // The first failure shows its message and returns, and the dialog appears only if all
        // three pass.
        GaodeMapLocationBean saveData = mPresenter.getAddLatLngGaodeMapLocationBean();
        if (LanrarioStringUtils.isBlank(saveData.storeAddress)) {
            showErrorHud("请输入详细地址");
            return;
        }
        if (saveData.storeLatitude == null || saveData.storeLongitude == null) {
            showErrorHud("请选择门店地址");
            return;
        }
        if (!mPresenter.hasSelectArea()) {
            showErrorHud("请选择地区");
            return;
        }

        // A tap outside does not close the dialog. Only the positive button acts, by calling save;
        // the negative and dismiss callbacks do nothing.
        IosThemeDialog iosThemeDialog = new IosThemeDialog(this).titleNeedShow(true).titleString
                ("注意").cancelOutside(false)
                .contentNeedShow(true).contentString("确认提交当前地址信息？")
                .positiveNeedShow(true).autoDismissWhenPositivePress(true).positiveString
                        ("确认")
                .negativeNeedShow(true).autoDismissWhenNegativePress(true).negativeString
                        ("取消")
                .setListener(new IosThemeDialog.OnDialogStateListener() {
                    @Override
                    public void onPositiveClick(IosThemeDialog dialog) {
                        save();
                    }

                    @Override
                    public void onNegativeClick(IosThemeDialog dialog) {
                    }

                    @Override
                    public void onDismiss(IosThemeDialog dialog) {

                    }
                })
                .build();
        iosThemeDialog.show();
    }

    private void save() {
        // Fetches the bean again at the moment of confirmation and returns it under the key
        // "GaodeMapLocationBean", which the caller must use to read it.
        GaodeMapLocationBean saveData = mPresenter.getAddLatLngGaodeMapLocationBean();
        Intent intent = new Intent();
        intent.putExtra("GaodeMapLocationBean", saveData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null until initView runs, so each lifecycle hook checks it before
        // forwarding.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported explicitly as a cancel, so the caller never takes it for a saved
        // result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void setDetailAddress(String detailAddress) {
        if (detailAddressEditText != null) {
            // Detaches the watcher so this programmatic setText does not write into the bean, then
            // moves the cursor to the end of the new text before reattaching.
            detailAddressEditText.removeTextChangedListener(getDetailAddressWatcher());
            detailAddressEditText.setText(LanrarioStringUtils.nullStrToEmpty(detailAddress));
            detailAddressEditText.setSelection(detailAddressEditText.getText().toString().length());
            detailAddressEditText.addTextChangedListener(getDetailAddressWatcher());
        }
    }

    @Override
    public void setAreaName(String areaName) {
        // A blank name is ignored and the current label stays as it is.
        if (areaTextView != null && !LanrarioStringUtils.isBlank(areaName)) {
            areaTextView.setText(areaName);
        }
    }

    private TextWatcher getDetailAddressWatcher() {
        if (detailAddressWatcher == null) {
            detailAddressWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit copies the whole field text into storeAddress, which is how typed
                    // text reaches saveDataAndBack.
                    mPresenter.getGaodeMapLocationBean().storeAddress = editable.toString();
                }
            };
        }
        return detailAddressWatcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply from the area picker that carries data is handled; anything else
        // leaves the bean unchanged.
        if (requestCode == REQUEST_CODE_SELECT_AREA && resultCode == RESULT_OK && data != null) {
            String areaName = data.getStringExtra("areaName");
            String areaId = data.getStringExtra("areaId");
            String cityName = data.getStringExtra("cityName");
            String cityId = data.getStringExtra("cityId");
            String provinceName = data.getStringExtra("provinceName");
            String provinceId = data.getStringExtra("provinceId");

            // A missing coordinate extra reads as 0.
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);

            String adCode = data.getStringExtra("adCode");

            // All six name and id extras must be non-blank, otherwise the whole reply is dropped.
            // adCode is not checked and may be stored as null.
            if (!LanrarioStringUtils.isBlank(cityName) && !LanrarioStringUtils.isBlank(cityId)
                    && !LanrarioStringUtils.isBlank(provinceName) && !LanrarioStringUtils.isBlank(provinceId)
                    && !LanrarioStringUtils.isBlank(areaId) && !LanrarioStringUtils.isBlank(areaName)) {
                mPresenter.getGaodeMapLocationBean().provinceName = provinceName;
                mPresenter.getGaodeMapLocationBean().provinceId = provinceId;
                mPresenter.getGaodeMapLocationBean().cityName = cityName;
                mPresenter.getGaodeMapLocationBean().cityId = cityId;
                mPresenter.getGaodeMapLocationBean().areaName = areaName;
                mPresenter.getGaodeMapLocationBean().areaId = areaId;

                mPresenter.getGaodeMapLocationBean().adCode = adCode;
                areaTextView.setText(mPresenter.getGaodeMapLocationBean().getFullAreaName());

                // Runs after the bean and label are updated; if the picker sent no coordinates,
                // both values passed here are 0.
                mPresenter.moveToSelectCityDistrict(latitude, longitude);
            }

        }
    }
}
