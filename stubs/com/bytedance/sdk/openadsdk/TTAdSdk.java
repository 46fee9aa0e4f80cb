// Stand-in for the Bytedance/Pangle ad SDK's entry point (SDK not served by any registry here).
// No ads are fetched from anywhere; see TTAdNative.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
