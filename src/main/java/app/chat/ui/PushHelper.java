/*
 * Initializes the Umeng push SDK for phone devices and registers for push; the device token
 * returned on success is cached in shared preferences under "DKCachePushToken".
 */
package app.chat.ui;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

public class PushHelper {
    public static String TAG = "s";

    /**
     * UMConfigure.init runs before PushAgent is fetched and registered, so the SDK is configured
     * before registration.
     */
    public static void initPush(Context context) {
        //初始化友盟 参数：上下文，友盟的 app key, 友盟的 channel
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //注册推送服务
        mPushAgent.register(new UPushRegisterCallback() {
            // commit writes synchronously, so the token is stored before this callback returns.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                base.util.ViewUtil.getEditor()
                        .putString("DKCachePushToken", deviceToken)
                        .commit();
            }

            // A failed registration leaves any token cached earlier unchanged.
            @Override
            public void onFailure(String errCode, String errDesc) {

            }
        });
    }
}
