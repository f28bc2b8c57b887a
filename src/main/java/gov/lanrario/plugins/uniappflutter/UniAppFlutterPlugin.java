/*
 * Bridges a Flutter method channel to the DCloud uni mini-program SDK so Dart code can initialize
 * the SDK and open a packaged mini-program from a local file. Each incoming call stores its Result
 * in pendingResultMap under the method name. The call is later answered through finishWithSuccess
 * or finishWithError, which reply to that stored Result and then remove it. Opening a mini-program
 * may first unpack the package through an asynchronous SDK callback, so the startUniapp answer can
 * arrive after onMethodCall has returned. The activity reference is held only while the plugin is
 * attached to an activity.
 */
package gov.lanrario.plugins.uniappflutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import gov.lanrario.plugin.uniappflutter.R;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class UniAppFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    /**
     * The Dart side must create its channel with this same name for calls to reach onMethodCall.
     */
    private static final String CHANNEL_NAME = "uniapp_flutter";
    private static final String START_UNIAPP = "startUniapp";
    private static final String INIT_SDK = "initSDK";
    /**
     * Each engine's plug-in instance keeps its own channel. Detaching only clears the handler and
     * leaves the channel object in place.
     */
    private MethodChannel methodChannel;

    /**
     * Application context taken from the engine binding; it is used for SDK setup, toasts and
     * opening mini-programs.
     */
    private Context context;
    /**
     * Null from detachment until the next attach or reattach.
     */
    private Activity activity;
    private Map<String, MethodChannel.Result> pendingResultMap;

    /**
     * Milliseconds at the last accepted startUniapp call; finishWithAlreadyActiveError measures
     * its 10-second expiry from this value.
     */
    private long lastCallTime = 0;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        // There is at most one pending Result per method name.
        pendingResultMap = new HashMap<>();
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Entries still waiting in pendingResultMap are left unanswered.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // onActivityResult always returns false, so activity results are passed on to other
        // listeners.
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    /**
     * An exception during initialization answers INIT_SDK with an error; the later success call
     * then finds no stored Result.
     */
    private void initSdk() {
        try {
            // The builder options set the capsule button, the menu font and whether the app may
            // run in the background.
            DCSDKInitConfig initConfig = new DCSDKInitConfig.Builder()
                    .setCapsule(true) // 设置应用右上角胶囊按钮是否显示，参数类型：Boolean
                    .setMenuDefFontSize("16px") // 设置更多菜单面板默认字体大小，参数类型：String，格式参考：18px
                    .setMenuDefFontColor("#238df2") // 设置更多菜单面板默认字体颜色，参数类型：String，格式参考：#454545
                    .setMenuDefFontWeight("normal") // 设置更多菜单面板默认字体粗细，参数类型：String，格式参考：bold
                    .setEnableBackground(true)// 设置uniapp 退到后台后，是否可以被回收
                    .build();
            DCUniMPSDK.getInstance().initialize(context.getApplicationContext(), initConfig);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithError(INIT_SDK, "Init failed", e.getMessage());
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // An empty method name keeps its Result under "EmptyMethod" for finishWithError to answer.
        if (call.method == null || call.method.trim().isEmpty()) {
            pendingResultMap.put("EmptyMethod", result);
            finishWithError("EmptyMethod", "Empty method", "This should not be happen");
            return;
        }
        switch (call.method) {
            case START_UNIAPP:
                // A call while the previous one is unanswered is refused; that one keeps its Result.
                if (pendingResultMap.containsKey(call.method)) {
                    finishWithAlreadyActiveError(call.method, result);
                    return;
                }
                // The timestamp is taken only for accepted calls, so refused calls do not extend
                // the 10-second window.
                lastCallTime = System.currentTimeMillis();
                pendingResultMap.put(call.method, result);
                startMiniApp(call);
                break;
            case INIT_SDK:
                pendingResultMap.put(call.method, result);
                // Initialization runs synchronously, so the success reply below is sent only after
                // it returns.
                initSdk();
                finishWithSuccess(true, call.method);
                break;
            default:
                // The Result is stored first because finishWithError can only answer a Result it
                // finds in the map.
                pendingResultMap.put(call.method, result);
                finishWithError(call.method, "Method unknown", "The method " + call.method + " was not found in this plugin");
        }
    }

    /**
     * An absent appId or filePath answers true without opening anything; a missing file answers
     * an error.
     */
    private void startMiniApp(MethodCall methodCall) {
        // A missing key yields null; params must arrive from Dart as a map.
        String version = methodCall.argument("version");
        String wgtAppId = methodCall.argument("appId");
        String wgtPath = methodCall.argument("filePath");
        String pagePath = methodCall.argument("pagePath");
        String password = methodCall.argument("password");
        Map<String, Object> params = methodCall.argument("params");
        if (wgtAppId == null || wgtAppId.isEmpty() || wgtPath == null || wgtPath.isEmpty()) {
            finishWithSuccess(true, methodCall.method);
            return;
        }
        File file = new File(wgtPath);
        // 资源文件不存在
        if (!file.exists()) {
            Toast.makeText(context, "资源释放失败", Toast.LENGTH_SHORT).show();
            finishWithError(methodCall.method, "File not found", "The file " + wgtPath + " does not exist");
            return;
        }
        boolean containsApp;
        UniMPReleaseConfiguration uniMPReleaseConf = new UniMPReleaseConfiguration();
        // The installed version is compared only when the caller passes a version and the SDK
        // reports the app as present; otherwise the package is always unpacked again. For example,
        // installed "1.0.0" with "1.0.1" requested deletes the old folder and unpacks again, while
        // "1.0.0" requested opens the installed copy directly.
        if (version != null && DCUniMPSDK.getInstance().isExistsApp(wgtAppId)) {
            JSONObject appVersionInfo = DCUniMPSDK.getInstance().getAppVersionInfo(wgtAppId);
            String versionName = null;
            if (!(appVersionInfo == null || appVersionInfo.isNull("name"))) {
                try {
                    versionName = appVersionInfo.getString("name");
                } catch (Exception e) {
                    // 读取失败时按未安装处理
                }
            }
            // 存在旧版本，先删除
            if (versionName == null) {
                containsApp = false;
            } else if (!versionName.equals(version)) {
                // The app folder path is built by appending appId and "/" directly to the base
                // path string.
                String basePath = DCUniMPSDK.getInstance().getAppBasePath(context);
                if (basePath != null) {
                    deleteRecursively(new File(basePath + wgtAppId + "/"));
                }
                containsApp = false;
            } else {
                // Reached only when the versions are equal, so this is always true.
                containsApp = versionName.equals(version);
            }
        } else {
            containsApp = false;
        }
        // 设置资源文件路径
        uniMPReleaseConf.wgtPath = wgtPath;
        // 设置密码
        uniMPReleaseConf.password = password;
        if (!containsApp) {
            // Unpacking finishes in the callback. Until the callback answers, the startUniapp
            // Result stays in the map and further startUniapp calls are refused.
            DCUniMPSDK.getInstance().releaseWgtToRunPath(wgtAppId, uniMPReleaseConf, new IUniMPReleaseCallBack() {
                @Override
                public void onCallBack(int pCode, Object pData) {
                    // 释放完成，继续做其他事情
                    if (pCode == 1) {
                        UniMPOpenConfiguration uniMpOpenConf = new UniMPOpenConfiguration();
                        try {
                            // The app opens in one of three ways: with a redirect page (plus extra
                            // data if params are given), with extra data only, or with no
                            // configuration.
                            if (pagePath != null && !pagePath.isEmpty()) {
                                uniMpOpenConf.redirectPath = pagePath;
                                if (params != null && !params.isEmpty()) {
                                    // The params map is converted to a JSONObject that is passed
                                    // to the mini-program as extra data.
                                    uniMpOpenConf.extraData = new JSONObject(params);
                                }
                                DCUniMPSDK.getInstance().openUniMP(context, wgtAppId, uniMpOpenConf);
                            } else if (params != null && !params.isEmpty()) {
                                uniMpOpenConf.extraData = new JSONObject(params);
                                DCUniMPSDK.getInstance().openUniMP(context, wgtAppId, uniMpOpenConf);
                            } else {
                                DCUniMPSDK.getInstance().openUniMP(context, wgtAppId);
                            }
                            // Success is sent as soon as openUniMP returns, not when the
                            // mini-program closes.
                            finishWithSuccess(true, methodCall.method);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishWithError(methodCall.method, "Empty result", "May be press back button");
                        }
                    } else {
                        Toast.makeText(context, "资源释放失败", Toast.LENGTH_SHORT).show();
                        finishWithError(methodCall.method, "Empty result", "May be press back button");
                    }
                }
            });
        } else {
            Log.e("TAG", "INSTALLED");
            UniMPOpenConfiguration uniMpOpenConf = new UniMPOpenConfiguration();
            try {
                if (pagePath != null && !pagePath.isEmpty()) {
                    uniMpOpenConf.redirectPath = pagePath;
                    if (params != null && !params.isEmpty()) {
                        uniMpOpenConf.extraData = new JSONObject(params);
                    }
                    // The open and close animation is applied only on this redirect-page branch.
                    activity.overridePendingTransition(R.anim.dcloud_unimp_open_enter, R.anim.dcloud_unimp_close_exit);
                    DCUniMPSDK.getInstance().openUniMP(context, wgtAppId, uniMpOpenConf);
                } else if (params != null && !params.isEmpty()) {
                    uniMpOpenConf.extraData = new JSONObject(params);
                    DCUniMPSDK.getInstance().openUniMP(context, wgtAppId, uniMpOpenConf);
                } else {
                    DCUniMPSDK.getInstance().openUniMP(context, wgtAppId);
                }
                finishWithSuccess(true, methodCall.method);
            } catch (Exception e) {
                e.printStackTrace();
                finishWithError(methodCall.method, "Empty result", "May be press back button");
            }
        }
    }

    /**
     * Replies only if a Result is stored for the method and always removes the entry. For a method
     * with no entry, the call does nothing but the removal.
     */
    private void finishWithSuccess(Object successResponse, String method) {
        if (pendingResultMap != null && pendingResultMap.get(method) != null) {
            Objects.requireNonNull(pendingResultMap.get(method)).success(successResponse);
        }

        clearMethodCallAndResult(method);
    }

    /**
     * The error is logged even when no stored Result exists to receive it.
     */
    private void finishWithError(String method, String errorCode, String errorMessage) {
        if (pendingResultMap != null && pendingResultMap.get(method) != null) {
            Objects.requireNonNull(pendingResultMap.get(method)).error(errorCode, errorMessage, null);
        }

        Log.e("finishWithError", errorCode + errorMessage);

        clearMethodCallAndResult(method);
    }

    /**
     * The refused call gets already_active while the stored Result stays untouched. If more than
     * 10000 ms have passed since lastCallTime, the entry is removed so the next startUniapp is
     * accepted. For example, with an accepted call at 0 s, a refused call at 12 s clears the
     * entry, while one at 5 s leaves it in place.
     */
    private void finishWithAlreadyActiveError(String method, MethodChannel.Result result) {
        if (result != null) {
            result.error("already_active", method + " is already active", null);
        }
        if (System.currentTimeMillis() - lastCallTime > 10000) {    // 如果超过10秒，清除PendingResult
            clearMethodCallAndResult(method);
        }
    }

    private void clearMethodCallAndResult(String method) {
        // Removing a key that is not present has no effect.
        pendingResultMap.remove(method);
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for plain files and unreadable directories, so the recursion
        // stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted before their parent because File.delete only removes empty
        // directories; its return value is ignored.
        file.delete();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
