/*
 * Handles the reply to a comment-list request, handing a successful list and the wrapped callback
 * to the controller's loadCommentDetails.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;

import java.util.List;

public class CommentListCallback extends RequestCallback {

    public final ObjectCallback callback;
    public final SubjectController manager;

    public CommentListCallback(SubjectController manager, ObjectCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        // A zero code with null data also falls to the else branch, so the callback receives null
        // with code 0 instead of a call to loadCommentDetails.
        if (code == 0 && response.getData() != null) {
            this.manager.loadCommentDetails((List) response.getData(), this.callback);
        } else {
            this.callback.onComplete(null, code, msg);
        }
    }
}
