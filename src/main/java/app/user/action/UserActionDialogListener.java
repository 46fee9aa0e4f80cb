/*
 * Handles the two buttons of the user-info action dialog: button 0 asks the server to delete the
 * friend whose id is in UserInfoActivity.targetUserId, and button 1 opens the use-privacy page in
 * DKWebActivity.
 */
package app.user.action;

import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.utils.DKWebActivity;

import chat.service.ActivityNavigator;
import chat.service.DeleteCallback;
import chat.service.HttpClient;
import chat.service.RelationManager;
import app.chat.ui.MessageDialog;


public class UserActionDialogListener implements MessageDialog.OnDialogButtonListener {
    public final UserInfoActivity activity;

    public UserActionDialogListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int position) {
        if (position == 0) {
            UserInfoActivity userInfoActivity = this.activity;
            RelationManager relationManager = RelationManager.getInstance();
            long targetUserId = UserInfoActivity.targetUserId;
            DeleteFriendCallback callback = new DeleteFriendCallback(userInfoActivity);
            // A zero target id sends no request, so DeleteFriendCallback never runs and nothing is
            // toasted or closed.
            if (targetUserId != 0L) {
                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                Long uid = targetUserId;
                params.put("uid", uid);
                // The uid is posted to /relation/delete, and the reply goes to DeleteCallback with
                // the relation manager and the callback that refreshes the list and closes the
                // screen on status 0.
                HttpClient.request("/relation/delete", params, true, new DeleteCallback(relationManager, callback));
            }
        }
        if (position == 1) {
            DKWebActivity.url = "https://chatapp.example/chat/usePrivacy.html";
            ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
        }
    }
}
