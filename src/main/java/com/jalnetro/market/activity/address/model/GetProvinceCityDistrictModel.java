/*
 * Constructing this object starts the request at once. BaseModel.request receives the presenter,
 * the observer that gets the AddressData, and a call of getProvinceCityDistrictData with the
 * token.
 */
package com.jalnetro.market.activity.address.model;

import com.jalnetro.market.activity.address.bean.AddressData;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

//获取省市区数据
public class GetProvinceCityDistrictModel extends BaseModel<AddressData> {

    public GetProvinceCityDistrictModel(IBasePresenter<?> presenter, Observer<AddressData> observer, String token) {
        request(presenter, observer, api -> api.getProvinceCityDistrictData(token));
    }
}
