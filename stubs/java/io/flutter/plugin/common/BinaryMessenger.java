/*
 * Stand-in for Flutter's BinaryMessenger, the engine's message pipe to Dart (the host engine is not
 * served): keeps each channel's handler and delivers the Dart side's method calls to it in-process.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Dart side: invokes method on channel; the handler answers through result, a channel without
     * handler answers notImplemented.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler runs at once on the calling thread; Flutter delivers each call later, on
            // the platform thread.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
