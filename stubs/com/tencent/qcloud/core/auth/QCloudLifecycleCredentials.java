// Stand-in for the Tencent Cloud core SDK's expiring-credentials type (SDK not served by any registry here).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
}
