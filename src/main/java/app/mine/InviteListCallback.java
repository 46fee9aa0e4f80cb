/*
 * Handles the invite list reply. On a positive errno it shows the message and stops. Otherwise it
 * stores the users array on the activity, shows the invite code, and posts InviteListUpdater to
 * the UI thread.
 */
package app.mine;

import com.valbenix.norbezo.activity.mine.InviteUserActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;

public class InviteListCallback extends RequestCallback {
    public final InviteUserActivity activity;

    public InviteListCallback(InviteUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errno, String errmsg) {
        if (errno > 0) { // 失败
            ToastUtil.showToast(errmsg);
            return;
        }

        JSONObject data = response.getJSONData();
        JSONObject invite = data.getJSONObject("invite");
        activity.inviteData = data.getJSONArray("users");
        activity.codeText.setText(invite.getString("code"));
        activity.runOnUiThread(new InviteListUpdater(activity));
    }
}
