// Stand-in for the Bytedance/Pangle ad SDK's ad manager (SDK not served by any registry here).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
