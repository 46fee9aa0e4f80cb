/*
 * Passes only the code and message of a finished request to a ResultCallback, so callers never see
 * the response data.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;

public class ResultForwardCallback extends RequestCallback {
    public final ResultCallback listener;
    public ResultForwardCallback(UserManager manager, ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        listener.onComplete(code, message);
    }
}
