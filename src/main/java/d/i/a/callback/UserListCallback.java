/*
 * Callback that delivers a list of users together with a code and message.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKUser;

import java.util.List;

public interface UserListCallback {
    void onComplete(List<DKUser> users, int code, String msg);
}
