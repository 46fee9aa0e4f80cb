/*
 * Callback that delivers a DKUser together with a result code and message.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKUser;

public interface UserCallback {
    void onComplete(DKUser user, int code, String msg);
}
