/*
 * Address data passed between Flutter and the address screen; it is serialisable so it can travel
 * in intent extras.
 */
package com.jalnetro.plugins.original.bean;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.io.Serializable;

//门店地址：详细地址、坐标、省市区
public class GaodeMapLocationBean implements Serializable {

    public String storeAddress;
    /**
     * The coordinates are boxed, so a missing coordinate stays null.
     */
    public Double storeLatitude;
    public Double storeLongitude;

    public String provinceName;
    public String provinceId;
    public String cityName;
    public String cityId;
    public String areaName;
    public String areaId;
    public String adCode;

    //省市区名称连在一起，都没有时为null
    public String getFullAreaName() {
        // Null parts are skipped: province "A", a null city and area "C" give "AC".
        String fullAreaName = LanrarioStringUtils.nullStrToEmpty(provinceName)
                + LanrarioStringUtils.nullStrToEmpty(cityName) + LanrarioStringUtils.nullStrToEmpty(areaName);
        return fullAreaName.isEmpty() ? null : fullAreaName;
    }
}
