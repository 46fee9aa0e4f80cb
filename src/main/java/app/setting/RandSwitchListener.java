/*
 * Sends the rand switch to the server, then reloads the current user's info and refreshes the
 * settings screen. The inner ResultCallback is wrapped in a RandSettingCallback, which is built
 * with the user manager.
 */
package app.setting;

import android.widget.CompoundButton;

import com.valbenix.norbezo.activity.setting.SettingActivity;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ResultCallback;
import d.i.a.callback.UserCallback;
import chat.service.RandSettingCallback;
import chat.service.HttpClient;
import chat.service.UserManager;
import com.alibaba.fastjson.JSONObject;

public class RandSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingActivity activity;

    public RandSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        final UserManager manager = UserManager.getInstance();
        JSONObject params = new JSONObject();
        // Checked sends 0 and unchecked sends 1.
        params.put("rand", (checked) ? 0 : 1);
        HttpClient.request("/user/setting/rand/update",
                params, false, new RandSettingCallback(manager,
                        new ResultCallback() {
                            @Override
                            public void onComplete(int status, String desc) {
                                // Unlike the push switch, the status is not checked here: the user
                                // info is reloaded and the screen refreshed after a failed update
                                // as well.
                                UserManager.getInstance()
                                        .fetchMyInfo(new UserCallback() {
                                            @Override
                                            public void onComplete(DKUser user,
                                                                   int status, String desc) {
                                                activity.refreshSettings();
                                            }
                                        });
                            }
                        }));
    }
}
