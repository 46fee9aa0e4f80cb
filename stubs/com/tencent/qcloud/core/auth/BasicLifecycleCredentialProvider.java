// Stand-in for the Tencent Cloud core SDK's credential provider base (SDK not served by any registry here).
// Subclasses fetch temporary credentials; the stand-in file store needs none, so nothing here calls it.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    protected abstract QCloudLifecycleCredentials fetchNewCredentials();
}
