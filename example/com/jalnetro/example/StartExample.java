/*
 * Runs the plug-ins end to end inside a Robolectric test. An ApiStubServer serves the API, and a
 * FlutterActivity hosts JalnetroPlugin and UniAppFlutterPlugin. Every channel call prints its
 * answer through call. setEnv is sent first, so the later call finds apiHost and accessToken
 * already set. If that call starts an activity for a result, the screen is built from the started
 * intent, its visible texts are printed by printTexts, and its result is handed back to the host
 * so the pending reply can arrive.
 */
package com.jalnetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnetro.plugins.original.JalnetroPlugin;
import com.jalnetro.stub.server.ApiStubServer;

import gov.lanrario.plugins.uniappflutter.UniAppFlutterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the Flutter host's part and no more. Starts the stand-in API server on
 * 127.0.0.1, attaches both plug-ins to the Flutter stand-in's activity, calls the method named by
 * -Dstart.method (arguments as JSON in -Dstart.args, channel in -Dstart.channel), prints the screen
 * that opens, backs out of it and prints what the plug-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiStubServer server = new ApiStubServer("stubs/api-data.json");
        String apiHost = "http://127.0.0.1:" + server.start(0) + "/";
        FlutterActivity host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.addPlugin(new JalnetroPlugin());
        host.addPlugin(new UniAppFlutterPlugin());

        Map<String, Object> env = new HashMap<>();
        env.put("apiHost", apiHost);
        env.put("accessToken", "demo-token");
        call(host, "jalnetro_original", "setEnv", env);

        String channel = System.getProperty("start.channel", "jalnetro_original");
        String method = System.getProperty("start.method", "scanIn");
        // Gson reads the JSON into its own map type with every number as a Double, and plain turns
        // that into the shapes the plug-in would get from Flutter. Without -Dstart.args the call
        // gets an empty map.
        Object arguments = plain(new Gson().fromJson(System.getProperty("start.args", "{}"), Map.class));
        call(host, channel, method, arguments);

        // This is null when the call opened nothing for a result; in that case the printed reply
        // is the only output.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started != null) {
            // The screen class is resolved by name from the intent's component and built with that
            // same intent, so it sees the extras the plug-in put in.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                    started.intent).setup().get();
            // Runs the work posted to the main looper during setup, so it has finished before the
            // texts are printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView(), "  ");
            // Backing out sets the screen's result code and intent; receiveResult then passes both
            // to the host's onActivityResult for the plug-in to answer.
            screen.onBackPressed();
            shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        server.stop();
    }

    /**
     * Each call prints exactly one line: the method name followed by the result, by the error code
     * and message, or by "not implemented". Nothing is returned to the caller.
     */
    private static void call(FlutterActivity host, String channel, String method, Object arguments) {
        host.getBinaryMessenger().invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(method + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(method + " -> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }

    //参数如Flutter编解码后所给：HashMap、ArrayList、整数为Integer
    private static Object plain(Object value) {
        // Recurses through maps and lists, copying them into a HashMap with String keys and into
        // an ArrayList at every depth.
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key.toString(), plain(item)));
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(plain(item)));
            return list;
        }
        // Whole doubles become Integer, so 3.0 gives 3 while 2.5 stays a Double. Whole values
        // beyond the int range are clamped by intValue, so 1e10 gives 2147483647.
        return value instanceof Double && (Double) value % 1 == 0 ? ((Double) value).intValue() : value;
    }

    //界面上可见的文字
    private static void printTexts(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with all their children, so only what is
        // on screen gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print as well; a view with
        // empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without a positive id (View.NO_ID is -1) prints no resource name, only its
            // quoted text.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + id + " \"" + ((TextView) view).getText() + "\""
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
