/*
 * Turns a single-user response into a DKUser. On code 0 the data object is converted, saved
 * through DatabaseHelper.saveUser and passed on. On any other code the caller gets a null user
 * with the server's code and message.
 */
package chat.service;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

public class UserFetchCallback extends RequestCallback {
    public final UserCallback callback;

    public UserFetchCallback(RelationManager manager, UserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errorCode, String errorMsg) {
        if (errorCode != 0) {
            callback.onComplete(null, errorCode, errorMsg);
            return;
        }
        DKUser user = response.getJSONData().toJavaObject(DKUser.class);
        DatabaseHelper.getInstance().saveUser(user);
        callback.onComplete(user, errorCode, errorMsg);
    }
}
