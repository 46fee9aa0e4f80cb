/*
 * Handles the user-load reply for UserInfoActivity: on status 0 it stores the user and refreshes
 * the screen at once, then asks the user to fetch its info and refreshes again when that succeeds,
 * so the screen shows what it has first and the details after.
 */
package app.user.action;

import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ResultCallback;
import d.i.a.callback.UserCallback;

public class UserInfoLoadCallback implements UserCallback {
    public final UserInfoActivity activity;

    public UserInfoLoadCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(DKUser user, int statusCode, String errorMessage) {
        if (statusCode == 0) {
            UserInfoActivity userInfoActivity = activity;
            userInfoActivity.user = user;
            userInfoActivity.refreshUserInfo();
            user.fetchInfo(new ResultCallback() {
                @Override
                public void onComplete(int statusCode, String errorMessage) {
                    if (statusCode == 0)
                        UserInfoLoadCallback.this.activity.refreshUserInfo();
                }
            });
        }
    }
}
