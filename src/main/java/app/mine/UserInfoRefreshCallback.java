/*
 * After a user info fetch that returns errno zero, calls fetchInfo on the current user through the
 * manager and redraws the edit screen; on any error the screen is left unchanged.
 */
package app.mine;

import com.valbenix.norbezo.activity.mine.EditUserInfoActivity;
import com.valbenix.norbezo.model.DKUser;

import chat.service.UserManager;
import d.i.a.callback.UserCallback;

public class UserInfoRefreshCallback implements UserCallback {
    public final EditUserInfoActivity activity;

    public UserInfoRefreshCallback(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(DKUser user, int errno, String errmsg) {
        if (errno != 0) {
            return;
        }

        UserManager.getInstance().getCurrentUser().fetchInfo();
        activity.showUserInfo();
    }
}
