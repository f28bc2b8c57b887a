/*
 * Tests JalnetroPlugin attached to a Robolectric FlutterActivity host, with DartSide playing the
 * Dart caller on the "jalnetro_original" channel. call returns an array whose first slot holds the
 * plugin's reply. openAndAnswer invokes a method, takes the activity the plugin started for a
 * result, builds that screen from the same intent and checks that no reply has come yet. It then
 * lets the screen act, feeds its result back to the host, and returns the reply map with
 * "resultCode" and "data".
 */
package com.jalnetro.plugins.original;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnetro.market.base.utils.UserUtils;
import com.jalnetro.plugins.original.utils.EnvConfiguration;
import com.jalnetro.testing.ApiStubRule;
import com.jalnetro.testing.DartSide;

import io.flutter.embedding.android.FlutterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JalnetroPluginTest {

    @Rule
    public ApiStubRule api = new ApiStubRule();

    private FlutterActivity host;
    private ShadowActivity.IntentForResult started;

    @Before
    public void attach() {
        // A fresh host and plugin for every test, so no state carries between tests.
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.addPlugin(new JalnetroPlugin());
    }

    /** Dart side: calls method; the answer lands in answer[0]. */
    private Object[] call(String method, Object arguments) {
        // Slot 0 reads "no answer" until the plugin replies.
        return DartSide.invoke(host, "jalnetro_original", method, arguments);
    }

    /** Opens the screen that method starts, lets act give it a result, and returns the answer. */
    private Map<String, Object> openAndAnswer(String method, Map<String, Object> arguments, ScreenAction act) throws Exception {
        Object[] answer = call(method, arguments);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The screen class is resolved from the started intent's component, so any activity the
        // plugin launches can be built with its real extras.
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is held back until the screen's result arrives.
        assertEquals("no answer", answer[0]);
        act.on(screen);
        // The screen's own result code and intent are handed to the host as its activity result,
        // which triggers the plugin's reply.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return (Map<String, Object>) answer[0];
    }

    interface ScreenAction {
        void on(Activity screen) throws Exception;
    }

    /**
     * Keys sit at even indexes and values at odd ones, so args("a", 1, "b", 2) gives {a=1, b=2}.
     * An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void setEnvStoresHostsAndTokenAndUnknownMethodAnswersError() {
        // setEnv replies true after storing both the access token and the API host.
        assertEquals(true, call("setEnv", args("apiHost", api.host, "accessToken", "other-token"))[0]);
        assertEquals("other-token", UserUtils.getAccessToken(RuntimeEnvironment.getApplication()));
        assertEquals(api.host, EnvConfiguration.getInstance().hostConfig.BASE_API_HOST());
        // An unknown method gets a string reply instead of a thrown error.
        assertEquals("error Method unknown", call("scanSomething", null)[0]);
    }

    @Test
    public void scanScreensAnswerTheirResults() throws Exception {
        Map<String, Object> answer = openAndAnswer("scanIn", args("showHistoryButton", true),
                screen -> screen.findViewById(R.id.action_history).performClick());
        assertEquals(Activity.RESULT_OK, answer.get("resultCode"));
        assertEquals(true, ((Map<?, ?>) answer.get("data")).get("jumpScanInHistory"));

        // scanNumber 1 with quantity 2 must show as "1/2" on the opened screen, so counts passed
        // from Dart are honoured.
        HashMap<String, Object> sku = new HashMap<>(args("title", "米其林", "centerProductId", 42, "quantity", 2, "scanNumber", 1));
        Map<String, Object> outSkuMap = args("outSkuType", "install", "outSkuList", new ArrayList<>(Collections.singletonList(sku)));
        answer = openAndAnswer("scanOut", args("showHistoryButton", true, "outSkuMap", outSkuMap), screen -> {
            assertEquals("1/2", ((TextView) screen.findViewById(R.id.tv_skuDetail)).getText().toString());
            screen.findViewById(R.id.action_history).performClick();
        });
        assertEquals(true, ((Map<?, ?>) answer.get("data")).get("jumpScanOutHistory"));

        // needGallery is passed through as an extra, so the gallery row is visible, and the QR
        // result arrives under data.qrCode.
        answer = openAndAnswer("scanQrCode", args("showHistoryButton", true, "needGallery", true), screen -> {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.select_photo_ll).getVisibility());
            screen.findViewById(R.id.action_history).performClick();
        });
        assertEquals("action:history", ((Map<?, ?>) answer.get("data")).get("qrCode"));
    }

    @Test
    public void selectAddressAnswersTheSavedAddressAsAMap() throws Exception {
        Map<String, Object> bean = args("storeAddress", "文三路 90 号", "storeLatitude", 30.27, "storeLongitude", 120.13,
                "provinceName", "浙江省", "provinceId", "330000", "cityName", "杭州市", "cityId", "330100",
                "areaName", "西湖区", "areaId", "330106", "adCode", "330106");
        // The map sent as arguments must come back equal after save and confirm, so every field
        // makes the round trip.
        Map<String, Object> answer = openAndAnswer("selectAddress", bean, screen -> {
            screen.findViewById(R.id.action_save).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_tv).performClick();
        });
        assertEquals(Activity.RESULT_OK, answer.get("resultCode"));
        assertEquals(bean, ((Map<?, ?>) answer.get("data")).get("GaodeMapLocationBean"));
    }

    @Test
    public void browsersAnswerWhenClosed() throws Exception {
        // Leaving by back press gives RESULT_CANCELED, and both browser methods still reply.
        Map<String, Object> answer = openAndAnswer("openBrowser", args("url", api.host + "page"), Activity::onBackPressed);
        assertEquals(Activity.RESULT_CANCELED, answer.get("resultCode"));
        answer = openAndAnswer("openDzgBrowser", args("path", api.host + "shop"), Activity::onBackPressed);
        assertEquals(Activity.RESULT_CANCELED, answer.get("resultCode"));
    }
}
