/*
 * Callback that delivers a DKGroup together with a result code and message.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKGroup;

public interface GroupCallback {
    void onComplete(DKGroup group, int code, String msg);
}
