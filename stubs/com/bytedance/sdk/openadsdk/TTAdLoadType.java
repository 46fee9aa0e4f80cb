// Stand-in for the Bytedance/Pangle ad SDK's load type (SDK not served by any registry here).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
