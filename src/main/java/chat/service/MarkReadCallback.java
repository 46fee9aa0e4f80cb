/*
 * Runs an Action only when its request finishes with code 0; for any other code nothing is called,
 * so the caller gets no failure signal.
 */
package chat.service;

import d.i.a.callback.Action;
import d.i.a.callback.RequestCallback;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

public class MarkReadCallback extends RequestCallback {
    public final Action callback;

    public MarkReadCallback(ConversationManager manager, Action callback) {
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errorCode, String msg) {
        if (errorCode == 0) {
            callback.onDone();
        }
    }
}
