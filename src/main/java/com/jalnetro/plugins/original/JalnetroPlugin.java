package com.jalnetro.plugins.original;

import android.content.Context;

import com.jalnetro.plugins.original.utils.EnvConfiguration;

/**
 * The Flutter plug-in that opens the native screens.
 */
public class JalnetroPlugin {

    //请求出错后，之后的请求改走发布环境直连地址
    public static void initUrlReleaseDirectWhenError(Context context) {
        EnvConfiguration.getInstance().switchToDirectHost(context);
    }
}
