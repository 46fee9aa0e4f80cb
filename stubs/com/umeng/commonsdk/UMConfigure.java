// Stand-in for the Umeng common SDK's configuration (com.umeng.umsdk:common is not served by any
// registry reachable here, e.g. not on Maven Central). There is no analytics or push service to set up.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
