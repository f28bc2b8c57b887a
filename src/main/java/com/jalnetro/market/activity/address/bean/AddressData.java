/*
 * Gson envelope for the region response: a status code, message and server time, with the province
 * list in data.
 */
package com.jalnetro.market.activity.address.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddressData implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("serverTime")
    public String serverTime;
    @SerializedName("data")
    public List<ProvinceData> data;
}
