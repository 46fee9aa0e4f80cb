/*
 * Handles the reply to a comment request: a nonzero code sends null, the code and the message
 * straight to the wrapped callback, while a zero code casts the response data to a list and passes
 * it, with that same callback, to the controller's loadCommentDetails.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;

import java.util.List;

public class CommentFetchCallback extends RequestCallback {

    public final SubjectController manager;
    public final ObjectCallback callback;

    public CommentFetchCallback(SubjectController manager, ObjectCallback callback) {

        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        if (code != 0) {
            callback.onComplete(null, code, msg);
            return;
        }

        List comments = (List) response.getData();
        this.manager.loadCommentDetails(comments, callback);
    }
}
