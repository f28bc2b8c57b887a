/*
 * Base envelope for every plain response; isSuccess is an exact comparison with CODE_SUCCESS, so
 * any other code, including other 2xx values, fails.
 */
package com.jalnetro.market.api.bean;

import java.io.Serializable;

/**
 * The server's envelope: code 200 means success, message explains any other code.
 */
public class BaseJsonResponse implements Serializable {

    public static final int CODE_SUCCESS = 200;

    public int code;

    public String message;

    public String serverTime;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
