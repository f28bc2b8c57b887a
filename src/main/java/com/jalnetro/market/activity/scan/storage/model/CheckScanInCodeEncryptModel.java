/*
 * Starts the encrypted check request in its constructor, so creating the object sends it; body
 * goes out as given, and the observer gets the still-encrypted envelope on the main thread.
 */
package com.jalnetro.market.activity.scan.storage.model;

import com.jalnetro.market.api.bean.BaseEncryptedJsonResponse;
import com.jalnetro.market.api.BaseModel;
import com.jalnetro.market.base.classes.IBasePresenter;

import io.reactivex.Observer;

import okhttp3.RequestBody;

//入库条码校验(加密通道)
public class CheckScanInCodeEncryptModel extends BaseModel<BaseEncryptedJsonResponse> {

    public CheckScanInCodeEncryptModel(IBasePresenter<?> presenter, Observer<BaseEncryptedJsonResponse> observer, RequestBody body, String token) {
        request(presenter, observer, api -> api.checkScanInCodeEncrypt(token, body));
    }
}
