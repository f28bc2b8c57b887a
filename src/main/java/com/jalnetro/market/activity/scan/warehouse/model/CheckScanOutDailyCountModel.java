/*
 * Constructing it asks once for today's scan-out allowance, which reaches the observer as Long
 * data.
 */
package com.jalnetro.market.activity.scan.warehouse.model;

import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

//今日可出库数量
public class CheckScanOutDailyCountModel extends BaseModel<BaseJsonResult<Long>> {

    public CheckScanOutDailyCountModel(IBasePresenter<?> presenter, Observer<BaseJsonResult<Long>> observer, String token) {
        request(presenter, observer, api -> api.getScanOutDailyCount(token));
    }
}
