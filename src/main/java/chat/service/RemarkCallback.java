/*
 * Reports a request's outcome to a ResultCallback as just its code and message.
 */
package chat.service;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

public class RemarkCallback extends RequestCallback {
    public final ResultCallback callback;

    public RemarkCallback(RelationManager manager, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        callback.onComplete(code, msg);
    }
}
