/*
 * Abstract base class for request callbacks, so implementations extend it; it receives the
 * response, the originating request, a code and a message.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

public abstract class RequestCallback<T> {
    public abstract void requestCompleted(DKResponse response,
                                          DKRequest request,
                                          int code,
                                          String msg);
}
