/*
 * Constructing it sends the scan-in check at once, with params as query values; the observer
 * receives the checked ScanInCodeStatusBean inside BaseJsonResult on the main thread.
 */
package com.jalnetro.market.activity.scan.storage.model;

import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

import java.util.Map;

//入库条码校验
public class CheckScanInCodeModel extends BaseModel<BaseJsonResult<ScanInCodeStatusBean>> {

    public CheckScanInCodeModel(IBasePresenter<?> presenter, Observer<BaseJsonResult<ScanInCodeStatusBean>> observer, Map<String, String> params, String token) {
        request(presenter, observer, api -> api.checkScanInCode(token, params));
    }
}
