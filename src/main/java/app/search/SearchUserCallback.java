/*
 * Handles the reply to a user search. When a user is found, their id goes into UserInfoActivity's
 * static targetUserId and that screen is opened; otherwise the server's description is toasted.
 */
package app.search;

import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.search.SearchActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.UserCallback;
import chat.service.ActivityNavigator;

public class SearchUserCallback implements UserCallback {

    public SearchUserCallback(SearchActivity activity) {}

    @Override
    public void onComplete(DKUser user, int status, String desc) {
        if(status == 0) {
            // Set before startActivity, so the id is already in place when the screen is launched
            // with no extras.
            UserInfoActivity.targetUserId = user.getIdx();
            ActivityNavigator.getInstance().startActivity(
                    UserInfoActivity.class, 0, null, false);
        } else {
            ToastUtil.showToast(desc);
        }
    }
}
