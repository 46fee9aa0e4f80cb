/*
 * Handles the delete-friend result: on status 0 it broadcasts DKNeedRefreshContactsList so the
 * contact list refetches, then finishes the user screen; the returned message is toasted whatever
 * the status.
 */
package app.user.action;

import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ResultCallback;
import app.chat.ui.Event;
import app.chat.ui.EventBus;

public class DeleteFriendCallback implements ResultCallback {
    public final UserInfoActivity activity;

    public DeleteFriendCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int statusCode, String errorMessage) {
        if (statusCode == 0) {
            EventBus.getInstance().dispatch(new Event("DKNeedRefreshContactsList"));
            this.activity.finish();
        }
        ToastUtil.showToast(errorMessage);
    }
}
