/*
 * Callback that delivers a list of groups together with a code and message.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKGroup;

import java.util.List;

public interface GroupListCallback {
    void onComplete(List<DKGroup> groups, int code, String msg);
}
