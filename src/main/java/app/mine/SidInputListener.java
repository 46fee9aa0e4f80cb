/*
 * Handles the dialog that changes the user's sid. On any button other than negative it reads the
 * first input and, if that input is not empty, posts it to user/sid/update. On success the
 * callback shows the server message, refetches the user's own info, then reloads the current user
 * into the activity and redraws it.
 */
package app.mine;

import android.content.DialogInterface;

import com.valbenix.norbezo.activity.mine.EditUserInfoActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import chat.service.UserManager;
import chat.service.HttpClient;
import chat.service.UnblockCallback;
import app.chat.ui.MessageDialog;
import d.i.a.callback.ResultCallback;
import d.i.a.callback.UserCallback;

public class SidInputListener implements MessageDialog.OnDialogButtonListener {
    public final EditUserInfoActivity activity;

    public SidInputListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog messageDialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        String sid = messageDialog.firstInput.getText().toString();

        // Built before the empty check but used only when a request is sent; an empty input just
        // returns, with no toast.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onComplete(int errno, String errmsg) {
                ToastUtil.showToast(errmsg);
                if (errno == 0) {
                    UserManager.getInstance().fetchMyInfo(new UserCallback() {
                        @Override
                        public void onComplete(DKUser user, int errno, String errmsg) {
                            // Takes the user from the manager rather than from the callback
                            // argument, and redraws whatever errno the refetch returns.
                            activity.user = UserManager.getInstance().getCurrentUser();
                            activity.showUserInfo();
                        }
                    });
                }
            }
        };
        if (sid.length() == 0) {
            return;
        }

        JSONObject param = new JSONObject();
        param.put("sid", sid);
        HttpClient.request("user/sid/update", param, false,
                new UnblockCallback(userManager, callback));
    }
}
