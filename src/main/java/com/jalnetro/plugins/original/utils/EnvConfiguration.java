/*
 * Process-wide singleton that holds the current API service, hosts and crypt key read from
 * settings. init rebuilds all of them from storage and runs on engine attach and after setEnv.
 * switchToDirectHost flips a one-way flag and re-runs init, so every later init prefers the direct
 * host when one is set.
 */
package com.jalnetro.plugins.original.utils;

import android.content.Context;

import com.jalnetro.market.api.ApiService;

import gov.lanrario.lunzi.util.LanrarioSPUtils;
import gov.lanrario.lunzi.util.LanrarioStringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hosts and the API service. The hosts are settings that the Flutter side stores (or the plug-in
 * is given); apiService stays null while no API host is set.
 */
public class EnvConfiguration {

    public static final String KEY_API_HOST = "flutter.apiHost";
    // 发布环境直连地址，请求出错后改用
    public static final String KEY_API_HOST_DIRECT = "flutter.apiHostDirect";
    public static final String KEY_USER_CENTER_HOST = "flutter.userCenterHost";
    public static final String KEY_CRYPT_KEY = "flutter.cryptKey";

    private static final EnvConfiguration INSTANCE = new EnvConfiguration();

    public ApiService apiService;

    /**
     * Replaced as a whole on each init, so a caller that kept the old object keeps the old hosts.
     */
    public HostConfig hostConfig = new HostConfig("", "");

    // 加密通道密钥(Base64)
    public String cryptKey;

    /**
     * Set only by switchToDirectHost and never cleared, so the choice lasts for the life of the
     * process.
     */
    private boolean useDirectHost;

    public static EnvConfiguration getInstance() {
        return INSTANCE;
    }

    //按设置重建接口
    public synchronized void init(Context context) {
        String apiHost = (String) LanrarioSPUtils.get(context, KEY_API_HOST, "");
        String directHost = (String) LanrarioSPUtils.get(context, KEY_API_HOST_DIRECT, "");
        // The direct host wins only after the switch and only when it is set; otherwise the normal
        // API host is used.
        String host = useDirectHost && !LanrarioStringUtils.isBlank(directHost) ? directHost : apiHost;
        hostConfig = new HostConfig(host, (String) LanrarioSPUtils.get(context, KEY_USER_CENTER_HOST, ""));
        cryptKey = (String) LanrarioSPUtils.get(context, KEY_CRYPT_KEY, "");
        if (LanrarioStringUtils.isBlank(host)) {
            apiService = null;
            return;
        }
        // Retrofit needs a base URL ending in "/", so one is appended when absent: host "h"
        // becomes "h/". A blank host leaves apiService null instead, and callers check for that.
        apiService = new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    //改用发布环境直连地址(只切换一次)
    public synchronized void switchToDirectHost(Context context) {
        String directHost = (String) LanrarioSPUtils.get(context, KEY_API_HOST_DIRECT, "");
        if (useDirectHost || LanrarioStringUtils.isBlank(directHost)) {
            return;
        }
        useDirectHost = true;
        init(context);
    }

    public static class HostConfig {

        private final String apiHost;
        private final String userCenterHost;

        HostConfig(String apiHost, String userCenterHost) {
            this.apiHost = apiHost;
            this.userCenterHost = userCenterHost;
        }

        public String BASE_API_HOST() {
            return apiHost;
        }

        /**
         * Lower-cased on every read, whereas the API host is returned as stored.
         */
        public String BASE_USER_CENTER_HOST() {
            return userCenterHost.toLowerCase();
        }
    }
}
