/*
 * Backs the store-address screen by owning one GaodeMapLocationBean that the map, the location fix
 * and the region data all write into; the bean is handed back through
 * getAddLatLngGaodeMapLocationBean and onSaveInstanceState. Region data is loaded in the
 * constructor, from LocalTempHelper or else from the server. The location fix arrives separately
 * through onLocationChanged. Whichever of the two arrives second triggers selectAreaOfLocation,
 * using lastLocation to bridge the gap. The camera moves only after initGaodeMap; fixes that come
 * earlier update just the bean and the text.
 */
package com.jalnetro.market.activity.address.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.activity.address.bean.BaseProvinceCityDistrictData;
import com.jalnetro.market.activity.address.bean.CityData;
import com.jalnetro.market.activity.address.bean.ProvinceData;
import com.jalnetro.market.activity.address.model.GetProvinceCityDistrictModel;
import com.jalnetro.market.activity.address.view.SelectAddressViaGaodeActivityView;
import com.jalnetro.market.activity.scan.base.utils.LocalTempHelper;
import com.jalnetro.market.api.bean.BaseJsonResponse;
import com.jalnetro.market.base.classes.IBasePresenter;
import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.bean.GaodeMapLocationBean;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.Serializable;

/**
 * The store address being edited: the bean comes from the caller's "GaodeMapLocationBean" extra (or
 * the saved state), the store point is the map's centre. Without a point in the bean the map is
 * centred on the current fix, whose address fills the detail address and the area.
 */
public class SelectAddressViaGaodeActivityPresenter extends IBasePresenter<SelectAddressViaGaodeActivityView>
        implements AMapLocationListener {

    private static final String KEY_BEAN = "GaodeMapLocationBean";

    private final GaodeMapLocationBean gaodeMapLocationBean;
    private AddressData provinceCityDistrictData;
    private AMap aMap;
    private AMapLocationClient mAMapLocationClient;
    // 最近一次定位，区域数据到达后再匹配省市区
    private AMapLocation lastLocation;

    public SelectAddressViaGaodeActivityPresenter(SelectAddressViaGaodeActivityView view, Intent intent, Bundle savedState) {
        super(view);
        // Saved state wins over the intent, so after recreation the edited bean, with the map
        // centre at save time, is restored instead of the caller's original.
        Serializable bean = savedState != null ? savedState.getSerializable(KEY_BEAN)
                : intent != null ? intent.getSerializableExtra(KEY_BEAN) : null;
        // A missing extra, or one of another type, leaves an empty bean, so initGaodeMap falls
        // back to locating.
        gaodeMapLocationBean = bean instanceof GaodeMapLocationBean ? (GaodeMapLocationBean) bean : new GaodeMapLocationBean();
        loadProvinceCityDistrictData();
    }

    //本地没有省市区数据时从服务端取，取到后保存
    private void loadProvinceCityDistrictData() {
        // The saved copy is used whenever one exists; a request goes out only when there is none.
        provinceCityDistrictData = LocalTempHelper.getProvinceCityDistrictData(mView.getContext());
        if (provinceCityDistrictData != null) {
            return;
        }
        new GetProvinceCityDistrictModel(this, new DisposableObserver<AddressData>() {
            @Override
            public void onNext(AddressData addressData) {
                // A non-success code or missing data leaves provinceCityDistrictData null. The
                // server's message is shown, or a fixed text when that message is blank.
                if (addressData.code != BaseJsonResponse.CODE_SUCCESS || addressData.data == null) {
                    mView.showErrorHud(LanrarioStringUtils.isBlank(addressData.message) ? "区域数据加载失败" : addressData.message);
                    return;
                }
                provinceCityDistrictData = addressData;
                LocalTempHelper.saveProvinceCityDistrictData(mView.getContext(), addressData);
                // A fix that arrived before the data is matched now, unless an area has already
                // been chosen. This late match therefore never replaces a chosen area.
                if (lastLocation != null && !hasSelectArea()) {
                    selectAreaOfLocation(lastLocation);
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorHud();
            }

            @Override
            public void onComplete() {
            }
        }, UserUtils.getAccessToken(mView.getContext()));
    }

    public void initGaodeMap(MapView mapView) {
        aMap = mapView.getMap();
        // Both coordinates are needed; if either is missing, the map is centred on a fresh fix
        // instead.
        if (gaodeMapLocationBean.storeLatitude != null && gaodeMapLocationBean.storeLongitude != null) {
            aMap.moveCamera(new LatLng(gaodeMapLocationBean.storeLatitude, gaodeMapLocationBean.storeLongitude));
        } else {
            reLocation();
        }
    }

    //单次定位，带逆地理地址
    public void reLocation() {
        // The client is created once and reused, so later calls only restart it.
        if (mAMapLocationClient == null) {
            try {
                mAMapLocationClient = new AMapLocationClient(mView.getContext().getApplicationContext());
            } catch (Exception e) {
                mView.showErrorHud("定位失败");
                return;
            }
            // One-shot location with address, so each start gives one onLocationChanged call
            // carrying the address and the province, city and district names.
            mAMapLocationClient.setLocationOption(new AMapLocationClientOption().setNeedAddress(true).setOnceLocation(true));
            mAMapLocationClient.setLocationListener(this);
        }
        // Stopping first lets a repeated call restart a location that is still running.
        mAMapLocationClient.stopLocation();
        mAMapLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix leaves the bean, the map and lastLocation unchanged and only shows the
        // error info.
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            mView.showErrorHud("定位失败：" + location.getErrorInfo());
            return;
        }
        // Kept so the area can still be matched if the region data arrives later.
        lastLocation = location;
        moveToSelectCityDistrict(location.getLatitude(), location.getLongitude());
        // A blank address keeps whatever detail address the bean already had.
        if (!LanrarioStringUtils.isBlank(location.getAddress())) {
            gaodeMapLocationBean.storeAddress = location.getAddress();
            mView.setDetailAddress(location.getAddress());
        }
        // Does nothing until region data is loaded; once it is, the match here replaces any area
        // chosen earlier.
        selectAreaOfLocation(location);
    }

    //按定位的省市区名称在区域数据里找到对应的id
    private void selectAreaOfLocation(AMapLocation location) {
        if (provinceCityDistrictData == null || provinceCityDistrictData.data == null) {
            return;
        }
        // Names must match exactly at each level. The first district matching the fix's province,
        // city and district names is taken and the search stops. With no match, the bean keeps its
        // earlier area.
        for (ProvinceData province : provinceCityDistrictData.data) {
            if (!province.name.equals(location.getProvince()) || province.cityData == null) {
                continue;
            }
            for (CityData city : province.cityData) {
                if (!city.name.equals(location.getCity()) || city.districtData == null) {
                    continue;
                }
                for (BaseProvinceCityDistrictData district : city.districtData) {
                    if (district.name.equals(location.getDistrict())) {
                        gaodeMapLocationBean.provinceName = province.name;
                        // Ids are stored as strings, so id 12 becomes "12"; adCode comes from the
                        // district's areaCode.
                        gaodeMapLocationBean.provinceId = String.valueOf(province.id);
                        gaodeMapLocationBean.cityName = city.name;
                        gaodeMapLocationBean.cityId = String.valueOf(city.id);
                        gaodeMapLocationBean.areaName = district.name;
                        gaodeMapLocationBean.areaId = String.valueOf(district.id);
                        gaodeMapLocationBean.adCode = district.areaCode;
                        mView.setAreaName(gaodeMapLocationBean.getFullAreaName());
                        return;
                    }
                }
            }
        }
    }

    public GaodeMapLocationBean getGaodeMapLocationBean() {
        return gaodeMapLocationBean;
    }

    //地图中心即门店位置
    public GaodeMapLocationBean getAddLatLngGaodeMapLocationBean() {
        // Before initGaodeMap, or while there is no camera position, the stored point stays as it
        // was.
        if (aMap != null && aMap.getCameraPosition() != null) {
            gaodeMapLocationBean.storeLatitude = aMap.getCameraPosition().target.latitude;
            gaodeMapLocationBean.storeLongitude = aMap.getCameraPosition().target.longitude;
        }
        return gaodeMapLocationBean;
    }

    /**
     * True only when all three ids are non-blank; the names are not checked.
     */
    public boolean hasSelectArea() {
        return !LanrarioStringUtils.isBlank(gaodeMapLocationBean.provinceId)
                && !LanrarioStringUtils.isBlank(gaodeMapLocationBean.cityId)
                && !LanrarioStringUtils.isBlank(gaodeMapLocationBean.areaId);
    }

    //加载中为null
    public AddressData getProvinceCityDistrictData() {
        return provinceCityDistrictData;
    }

    public void moveToSelectCityDistrict(double latitude, double longitude) {
        // Ignored until initGaodeMap has run.
        if (aMap != null) {
            aMap.moveCamera(new LatLng(latitude, longitude));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the bean with the current map centre under the same key the constructor reads
        // back.
        outState.putSerializable(KEY_BEAN, getAddLatLngGaodeMapLocationBean());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client only if reLocation created one.
        if (mAMapLocationClient != null) {
            mAMapLocationClient.onDestroy();
        }
    }
}
