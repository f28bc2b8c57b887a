/*
 * Constructing it posts body as the scan-in submission; the observer gets the order number as the
 * String data of BaseJsonResult.
 */
package com.jalnetro.market.activity.scan.storage.model;

import com.jalnetro.market.api.bean.BaseJsonResult;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

import okhttp3.RequestBody;

//提交入库，得到入库单号
public class ScanInGetSnModel extends BaseModel<BaseJsonResult<String>> {

    public ScanInGetSnModel(IBasePresenter<?> presenter, Observer<BaseJsonResult<String>> observer, RequestBody body, String token) {
        request(presenter, observer, api -> api.submitScanIn(token, body));
    }
}
