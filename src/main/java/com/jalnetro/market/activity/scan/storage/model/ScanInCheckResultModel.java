/*
 * Constructing it sends one result query, with params as query values, so each poll needs a new
 * instance; the observer gets a ScanInResultBean wrapped in BaseJsonResult.
 */
package com.jalnetro.market.activity.scan.storage.model;

import com.jalnetro.market.activity.scan.storage.bean.ScanInResultBean;
import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

import java.util.Map;

//查询入库结果
public class ScanInCheckResultModel extends BaseModel<BaseJsonResult<ScanInResultBean>> {

    public ScanInCheckResultModel(IBasePresenter<?> presenter, Observer<BaseJsonResult<ScanInResultBean>> observer, Map<String, String> params, String token) {
        request(presenter, observer, api -> api.getScanInResult(token, params));
    }
}
