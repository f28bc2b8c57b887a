/*
 * Fields shared by province, city and district nodes, filled by Gson from the JSON keys named in
 * each annotation.
 */
package com.jalnetro.market.activity.address.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseProvinceCityDistrictData implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("treeLevel")
    private int level;
    @SerializedName("adcode")
    public String areaCode;
    @SerializedName("citycode")
    private String cityCode;

    /**
     * These are primitives, so Gson leaves them at 0.0 when the JSON omits lng or lat.
     */
    @SerializedName("lng")
    public double lng;
    @SerializedName("lat")
    public double lat;

}
