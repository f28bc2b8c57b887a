/*
 * Stand-in for the Flutter embedding's FlutterActivity, the host screen of the engine (not
 * served): attaches plug-ins to its engine (application context, messenger) and to itself, and
 * hands its activity results to the listeners they add. No Dart runs; the messenger's
 * invokeMethod plays the Dart side.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity {

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), messenger);
        activityBinding = new ActivityPluginBinding(this);
    }

    /**
     * Attaches plugin to the engine and to this activity; call after onCreate.
     */
    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityBinding.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Plug-ins always get onDetachedFromActivity and leave the engine, even on a configuration
        // change, where Flutter's host calls onDetachedFromActivityForConfigChanges instead.
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        super.onDestroy();
    }
}
