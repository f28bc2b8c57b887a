/*
 * Drills down through the region data on a single list: each tap either moves to the next level
 * or, at the district level, returns the choice. The current level is known from which of
 * selectProvince and selectCity are still null. showingList always holds the items behind the
 * current rows, so a tap position maps to its item.
 */
package com.jalnetro.market.activity.address.select;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.activity.address.bean.BaseProvinceCityDistrictData;
import com.jalnetro.market.activity.address.bean.CityData;
import com.jalnetro.market.activity.address.bean.ProvinceData;
import com.jalnetro.market.activity.scan.base.utils.LocalTempHelper;
import com.jalnetro.market.base.BaseActivity;
import com.jalnetro.market.base.classes.IBasePresenter;
import com.jalnetro.plugins.original.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a district from the saved region data on one list, province, then city, then district.
 * Returns RESULT_OK with the three names and ids, the district's adCode and its point.
 */
public class SelectAreaActivity extends BaseActivity<IBasePresenter<?>> {

    private ListView areaListView;
    private List<? extends BaseProvinceCityDistrictData> showingList;
    private ProvinceData selectProvince;
    private CityData selectCity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_area;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void initView() {
        areaListView = findViewById(R.id.area_lv);
        // Positions index into showingList, which showList replaces together with the adapter, so
        // a tap always picks from the level being shown.
        areaListView.setOnItemClickListener((parent, view, position, id) -> onAreaClick(showingList.get(position)));
        AddressData addressData = LocalTempHelper.getProvinceCityDistrictData(this);
        // Without saved region data the screen closes with no result set, which the caller
        // receives as RESULT_CANCELED.
        if (addressData == null) {
            finish();
            return;
        }
        showList(addressData.data);
    }

    private void showList(List<? extends BaseProvinceCityDistrictData> list) {
        // A null list, such as a province without cities, shows an empty list with nothing to tap.
        showingList = list == null ? new ArrayList<BaseProvinceCityDistrictData>() : list;
        List<String> names = new ArrayList<>();
        for (BaseProvinceCityDistrictData item : showingList) {
            names.add(item.name);
        }
        areaListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void onAreaClick(BaseProvinceCityDistrictData item) {
        // The casts rely on the level order: the first tap comes from ProvinceData items and the
        // second from CityData items.
        if (selectProvince == null) {
            selectProvince = (ProvinceData) item;
            showList(selectProvince.cityData);
        } else if (selectCity == null) {
            selectCity = (CityData) item;
            showList(selectCity.districtData);
        } else {
            // Ids go out as strings, so id 12 is sent as "12"; the names, adCode and point come
            // straight from the selected items.
            Intent data = new Intent()
                    .putExtra("provinceName", selectProvince.name)
                    .putExtra("provinceId", String.valueOf(selectProvince.id))
                    .putExtra("cityName", selectCity.name)
                    .putExtra("cityId", String.valueOf(selectCity.id))
                    .putExtra("areaName", item.name)
                    .putExtra("areaId", String.valueOf(item.id))
                    .putExtra("adCode", item.areaCode)
                    .putExtra("latitude", item.lat)
                    .putExtra("longitude", item.lng);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
