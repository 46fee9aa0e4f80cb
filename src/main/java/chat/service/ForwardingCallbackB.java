/*
 * Relays each completed request to a wrapped RequestCallback. The response, request, code and
 * description are passed along unchanged, with nothing added.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;

public class ForwardingCallbackB extends RequestCallback {

    public final RequestCallback delegate;

    public ForwardingCallbackB(GroupManager groupManager, RequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        delegate.requestCompleted(resp, req, code, desc);
    }
}
