// Stand-in for the Umeng common SDK's configuration (com.umeng.umsdk:common 9.8.9 is served, but the push
// client it sets up needs Android native libraries that the JVM can't load, and Umeng's push server can't be
// had here). There is no analytics or push service to set up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
