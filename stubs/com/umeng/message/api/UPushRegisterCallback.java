// Stand-in for the Umeng push SDK's registration callback (com.umeng.umsdk:push is not served by
// any registry reachable here).
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
