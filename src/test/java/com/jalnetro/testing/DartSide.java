package com.jalnetro.testing;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Dart side of a method channel: invokes a method on the host's messenger; the answer lands in
 * the returned holder ("error <code>" for an error), "no answer" until it comes.
 */
public final class DartSide {

    public static Object[] invoke(FlutterActivity host, String channel, String method, Object arguments) {
        Object[] answer = {"no answer"};
        host.getBinaryMessenger().invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        return answer;
    }
}
