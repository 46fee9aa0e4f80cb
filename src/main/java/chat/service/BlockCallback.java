/*
 * Adapts a request result to a ResultCallback by forwarding only the code and message; the
 * response body and the request itself are dropped.
 */
package chat.service;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

public class BlockCallback extends RequestCallback {
    public final ResultCallback callback;

    public BlockCallback(UserManager manager, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String msg) {
        callback.onComplete(code, msg);
    }
}
