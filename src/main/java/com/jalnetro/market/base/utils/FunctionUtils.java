/*
 * Serialises any object with Gson into an OkHttp request body typed as UTF-8 JSON, for posting to
 * the API.
 */
package com.jalnetro.market.base.utils;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FunctionUtils {

    //对象转为JSON请求体
    public static RequestBody convertJsonToRequestBody(Object object) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(object));
    }
}
