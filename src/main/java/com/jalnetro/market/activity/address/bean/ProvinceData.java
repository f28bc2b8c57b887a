/*
 * Province node whose "children" list holds CityData, making the province, city, district tree.
 */
package com.jalnetro.market.activity.address.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProvinceData extends BaseProvinceCityDistrictData implements Serializable {


    @SerializedName("children")
    public List<CityData> cityData;
}
