/*
 * Constructing it sends the scan-out check with params as query values; the observer receives the
 * checked ScanOutCodeStatusBean, including any alternative SKUs, on the main thread.
 */
package com.jalnetro.market.activity.scan.warehouse.model;

import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;
import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

import java.util.Map;

//出库条码校验
public class CheckScanOutCodeModel extends BaseModel<BaseJsonResult<ScanOutCodeStatusBean>> {

    public CheckScanOutCodeModel(IBasePresenter<?> presenter, Observer<BaseJsonResult<ScanOutCodeStatusBean>> observer, Map<String, String> params, String token) {
        request(presenter, observer, api -> api.checkScanOutCode(token, params));
    }
}
