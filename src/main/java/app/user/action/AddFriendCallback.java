/*
 * Handles the result of an add-friend request for a UserInfoActivity. Status 2 counts as success
 * here: it broadcasts DKNeedRefreshContactsList so the contact list refetches, then finishes the
 * activity on the UI thread. The returned message is toasted on the UI thread for every status,
 * success included.
 */
package app.user.action;

import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ResultCallback;
import app.chat.ui.Event;
import app.chat.ui.EventBus;

public class AddFriendCallback implements ResultCallback {
    public final UserInfoActivity activity;

    public AddFriendCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int statusCode, String errorMessage) {
        if (statusCode == 2) {
            EventBus.getInstance().dispatch(new Event("DKNeedRefreshContactsList"));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AddFriendCallback.this.activity.finish();
                }
            });
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(errorMessage);
            }
        });
    }
}
