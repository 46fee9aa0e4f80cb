/*
 * Reports the outcome of a feedback request as just its code and message, on success and failure
 * alike.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;

public class FeedbackCallback extends RequestCallback {
    public final ResultCallback callback;

    /**
     * The manager argument is accepted but not stored.
     */
    public FeedbackCallback(VersionManager manager, ResultCallback callback) {

        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        callback.onComplete(code, msg);
    }
}
