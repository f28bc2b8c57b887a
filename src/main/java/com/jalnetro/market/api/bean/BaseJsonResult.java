/*
 * Adds a typed data payload to the shared code and message envelope.
 */
package com.jalnetro.market.api.bean;

//带数据的返回
public class BaseJsonResult<T> extends BaseJsonResponse {

    public T data;

    public T getData() {
        return data;
    }
}
