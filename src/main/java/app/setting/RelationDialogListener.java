/*
 * Applies a choice from the relation setting dialog. Any button other than the negative one sends
 * its index as flag to the server. When the status is not positive, the user info is then reloaded
 * and the settings screen refreshed.
 */
package app.setting;

import android.content.DialogInterface;

import com.valbenix.norbezo.activity.setting.SettingActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import app.chat.ui.MessageDialog;
import chat.service.HttpClient;
import chat.service.UserManager;
import com.alibaba.fastjson.JSONObject;

public class RelationDialogListener implements MessageDialog.OnDialogButtonListener {

    public final SettingActivity activity;

    public RelationDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int index) {
        if (index == DialogInterface.BUTTON_NEGATIVE) return;
        JSONObject params = new JSONObject();
        // The raw button index is sent with no mapping to another value.
        params.put("flag", index);
        HttpClient.request("/user/setting/relation/update", params, false,
                new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse result, DKRequest request,
                                         int status, String desc) {
                // Only a positive status stops here; 0 and negative values go on to the refresh.
                if (status > 0) return;
                UserManager.getInstance().fetchMyInfo(new UserCallback() {
                    @Override
                    public void onComplete(DKUser user, int status, String desc) {
                        activity.refreshSettings();
                    }
                });
            }
        });
    }
}
