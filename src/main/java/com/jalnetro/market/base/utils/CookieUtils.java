/*
 * Manages cookies in the X5 web engine's cookie store: one call clears session cookies, and the
 * other writes the stored access token as the ticket cookie for the configured hosts.
 */
package com.jalnetro.market.base.utils;

import android.content.Context;

import com.jalnetro.plugins.original.utils.EnvConfiguration;
import com.tencent.smtt.sdk.CookieManager;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

//X5内核的Cookie
public class CookieUtils {

    public static final String TICKET_COOKIE_NAME = "ticket";

    //清除会话Cookie
    public static void removeSessionCookie(Context context) {
        CookieManager.getInstance().removeSessionCookie();
    }

    //把登录token作为ticket写入接口和用户中心域名
    public static void setTicketCookie(Context context) {
        // Cookie acceptance is switched on before any write. The same name=value pair goes to the
        // API host and to the lower-cased user-centre host, skipping blank ones, and flush then
        // pushes the store to disk.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = TICKET_COOKIE_NAME + "=" + UserUtils.getAccessToken(context);
        EnvConfiguration.HostConfig hostConfig = EnvConfiguration.getInstance().hostConfig;
        for (String host : new String[]{hostConfig.BASE_API_HOST(), hostConfig.BASE_USER_CENTER_HOST()}) {
            if (!LanrarioStringUtils.isBlank(host)) {
                cookieManager.setCookie(host, cookie);
            }
        }
        cookieManager.flush();
    }
}
