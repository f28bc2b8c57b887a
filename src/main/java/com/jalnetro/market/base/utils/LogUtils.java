/*
 * Thin logging wrappers: debug lines use one fixed tag, errors take the caller's tag, and null
 * messages are logged as empty text.
 */
package com.jalnetro.market.base.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Jalnetro";

    public static void d(String msg) {
        Log.d(TAG, StringUtils.nullStrToEmpty(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, StringUtils.nullStrToEmpty(msg));
    }
}
