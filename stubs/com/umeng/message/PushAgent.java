// Stand-in for the Umeng push SDK's agent (com.umeng.umsdk:push 6.0.1 is served, but needs Android native
// libraries, jni/*.so in its AAR, that the JVM can't load, and Umeng's push server can't be had here).
// Registering reports a device token made locally (a random UUID, one per process); no push message ever arrives.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final String deviceToken = UUID.randomUUID().toString();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(UPushRegisterCallback callback) {
        callback.onSuccess(deviceToken);
    }
}
