/*
 * Sends the push-notification switch to the server. After a successful update, it reloads the
 * current user's info and refreshes the settings screen. The inner ResultCallback is wrapped in a
 * PushSettingCallback, which is built with the user manager.
 */
package app.setting;

import android.widget.CompoundButton;

import com.valbenix.norbezo.activity.setting.SettingActivity;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ResultCallback;
import d.i.a.callback.UserCallback;
import chat.service.PushSettingCallback;
import chat.service.HttpClient;
import chat.service.UserManager;
import com.alibaba.fastjson.JSONObject;

public class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingActivity activity;

    public PushSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        final UserManager manager = UserManager.getInstance();
        JSONObject params = new JSONObject();
        // The value is inverted: checked sends 0 and unchecked sends 1.
        params.put("push", (checked) ? 0 : 1);
        HttpClient.request("/user/setting/push/update",
                params, false, new PushSettingCallback(manager,
                        new ResultCallback() {
                            @Override
                            public void onComplete(int status, String desc) {
                                // A non-zero status stops here, so the screen is not refreshed
                                // after a failed update.
                                if (status != 0) return;
                                UserManager.getInstance()
                                        .fetchMyInfo(new UserCallback() {
                                            @Override
                                            public void onComplete(DKUser user,
                                                                   int status, String desc) {
                                                // The refresh runs whatever status fetchMyInfo
                                                // reports.
                                                activity.refreshSettings();
                                            }
                                        });
                            }
                        }));
    }
}
