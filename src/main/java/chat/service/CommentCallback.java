/*
 * Reports a finished request to an ObjectCallback with a null result, passing the request's code
 * and description through unchanged, so the caller learns only success or failure.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;

public class CommentCallback extends RequestCallback {

    public final ObjectCallback callback;

    public CommentCallback(SubjectController service, ObjectCallback completion) {
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        callback.onComplete(null, code, desc);
    }
}
