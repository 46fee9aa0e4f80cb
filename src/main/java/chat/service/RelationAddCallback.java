/*
 * Reduces a request result to its code and message for a ResultCallback; the response body is not
 * passed on.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;

public class RelationAddCallback extends RequestCallback {
    public final ResultCallback listener;
    public RelationAddCallback(UserManager manager, ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        listener.onComplete(code, message);
    }
}
