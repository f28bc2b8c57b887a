/*
 * City node whose JSON "children" list holds its districts as plain base nodes.
 */
package com.jalnetro.market.activity.address.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CityData extends BaseProvinceCityDistrictData implements Serializable {


    @SerializedName("children")
    public List<BaseProvinceCityDistrictData> districtData;

}
