// Stand-in for the Umeng push SDK's registration callback (com.umeng.umsdk:push needs Android native
// libraries that the JVM can't load, and Umeng's push server can't be had here).
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
