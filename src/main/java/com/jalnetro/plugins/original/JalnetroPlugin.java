/*
 * Bridges Flutter calls to the native screens. The engine binding creates the channel and loads
 * the stored settings, and the activity binding supplies the activity that launches screens and
 * receives their results. onMethodCall either stores settings or starts a screen, keeping the
 * Flutter Result under the screen's request code until onActivityResult answers it.
 */
package com.jalnetro.plugins.original;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jalnetro.market.activity.address.SelectAddressViaGaodeActivity;
import com.jalnetro.market.activity.browser.BrowserActivity;
import com.jalnetro.market.activity.dzg.DzgBrowserActivity;
import com.jalnetro.market.activity.scan.qrcode.ScanQrCodeActivity;
import com.jalnetro.market.activity.scan.storage.ScanInActivity;
import com.jalnetro.market.activity.scan.warehouse.ScanOutActivity;
import com.jalnetro.plugins.original.bean.GaodeMapLocationBean;
import com.jalnetro.plugins.original.utils.EnvConfiguration;

import gov.lanrario.lunzi.util.LanrarioSPUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flutter plug-in that opens the native screens on channel "jalnetro_original": one method a
 * screen, its arguments handed on as the screen's extras, and the screen's result (resultCode and
 * its extras) answered to Flutter. "setEnv" stores the hosts and the token as the settings read
 * by EnvConfiguration and UserUtils.
 */
public class JalnetroPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener {

    private static final String CHANNEL_NAME = "jalnetro_original";
    private static final String SET_ENV = "setEnv";
    private static final String KEY_ADDRESS_BEAN = "GaodeMapLocationBean";
    // 各界面的请求码为 4100 + 下标
    private static final int REQUEST_CODE_BASE = 4100;
    /**
     * The two lists run in parallel: a method name's index picks both the activity class and the
     * request code. So scanIn opens ScanInActivity with 4100, and openBrowser opens
     * BrowserActivity with 4105. A new screen must be added to both lists at the same position.
     */
    private static final List<String> SCREEN_METHODS = Arrays.asList(
            "scanIn", "scanOut", "scanQrCode", "selectAddress", "openDzgBrowser", "openBrowser");
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            ScanInActivity.class, ScanOutActivity.class, ScanQrCodeActivity.class,
            SelectAddressViaGaodeActivity.class, DzgBrowserActivity.class, BrowserActivity.class);

    private MethodChannel methodChannel;
    private Context context;
    private Activity activity;
    /**
     * Flutter Results waiting on a screen, keyed by request code; entries are added in
     * onMethodCall and removed in onActivityResult.
     */
    private final Map<Integer, MethodChannel.Result> pendingResults = new HashMap<>();

    //请求出错后，之后的请求改走发布环境直连地址
    public static void initUrlReleaseDirectWhenError(Context context) {
        EnvConfiguration.getInstance().switchToDirectHost(context);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        // Settings stored on an earlier run are loaded here, so apiService and the hosts are
        // available even before any setEnv call.
        EnvConfiguration.getInstance().init(context);
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Registering as a result listener is what routes the launched screens' results to
        // onActivityResult.
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // While no activity is attached, screen calls are answered with an error.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Arguments that are not a map, including null, are treated as an empty map, so every
        // branch can iterate them.
        Map<String, Object> arguments = call.arguments instanceof Map ? (Map<String, Object>) call.arguments : new HashMap<>();
        // setEnv stores each argument under the prefixed key, so "apiHost" lands on
        // EnvConfiguration.KEY_API_HOST and "accessToken" on UserUtils.KEY_ACCESS_TOKEN. init then
        // rebuilds the hosts, the key and the API service from the new values.
        if (SET_ENV.equals(call.method)) {
            // Flutter端shared_preferences的键都带"flutter."前缀
            for (Map.Entry<String, Object> entry : arguments.entrySet()) {
                LanrarioSPUtils.put(context, "flutter." + entry.getKey(), entry.getValue());
            }
            EnvConfiguration.getInstance().init(context);
            result.success(true);
            return;
        }
        int screen = SCREEN_METHODS.indexOf(call.method);
        if (screen < 0) {
            result.error("Method unknown", "The method " + call.method + " was not found in this plugin", null);
            return;
        }
        if (activity == null) {
            result.error("NoActivity", "No activity to open " + call.method + " from", null);
            return;
        }
        Intent intent = new Intent(activity, SCREENS.get(screen));
        // The address screen receives its arguments as a GaodeMapLocationBean built by a Gson
        // round trip, so the argument names must match the bean's fields; the other screens get
        // them as plain extras.
        if (SCREENS.get(screen) == SelectAddressViaGaodeActivity.class) {
            Gson gson = new Gson();
            intent.putExtra(KEY_ADDRESS_BEAN, gson.fromJson(gson.toJson(arguments), GaodeMapLocationBean.class));
        } else {
            intent.putExtras(toExtras(arguments));
        }
        // The Result is stored before the launch so that onActivityResult can find it under the
        // same request code.
        pendingResults.put(REQUEST_CODE_BASE + screen, result);
        activity.startActivityForResult(intent, REQUEST_CODE_BASE + screen);
    }

    //参数转为界面的extras：Map转为可序列化的HashMap
    private static Bundle toExtras(Map<String, Object> arguments) {
        // Example: {"a": {...}, "b": true, "c": 3, "d": null} gives a shallow HashMap copy under
        // a, a boolean under b, the string "3" under c, and nothing for d.
        Bundle extras = new Bundle();
        for (Map.Entry<String, Object> entry : arguments.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                extras.putSerializable(entry.getKey(), new HashMap<>((Map<?, ?>) value));
            } else if (value instanceof Boolean) {
                extras.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                extras.putString(entry.getKey(), value.toString());
            }
        }
        return extras;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removing the entry means each stored Result is answered only once. A request code not
        // stored here returns false, so other listeners can handle it.
        MethodChannel.Result result = pendingResults.remove(requestCode);
        if (result == null) {
            return false;
        }
        Map<String, Object> extras = new HashMap<>();
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                // All other extras pass through unchanged; in the converted bean, numbers arrive
                // as doubles.
                Object value = data.getExtras().get(key);
                // 界面返回的对象(如地址)转为Flutter可收的Map
                extras.put(key, value instanceof GaodeMapLocationBean
                        ? new Gson().fromJson(new Gson().toJson(value), Map.class) : value);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        // Flutter always receives a map of resultCode and data, even when the screen was
        // cancelled, and data is empty when the screen set no extras.
        answer.put("resultCode", resultCode);
        answer.put("data", extras);
        result.success(answer);
        return true;
    }
}
