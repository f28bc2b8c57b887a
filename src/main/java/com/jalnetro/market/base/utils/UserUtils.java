/*
 * Reads the access token that the Flutter side saved, passing an empty string as the default for
 * when none is stored.
 */
package com.jalnetro.market.base.utils;

import android.content.Context;

import gov.lanrario.lunzi.util.LanrarioSPUtils;

public class UserUtils {

    //Flutter端登录后保存的token
    public static final String KEY_ACCESS_TOKEN = "flutter.accessToken";

    public static String getAccessToken(Context context) {
        return (String) LanrarioSPUtils.get(context, KEY_ACCESS_TOKEN, "");
    }
}
