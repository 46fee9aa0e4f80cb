/*
 * Result handler for a comment request: code 0 reloads the subject in the activity, and any other
 * code shows msg as a toast.
 */
package d.i.a.subject;

import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ObjectCallback;

public class CommentReplyCallback implements ObjectCallback {
    public final SubjectDetailActivity activity;

    public CommentReplyCallback(SubjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object obj, int code, String msg) {
        if (code == 0) {
            activity.loadSubject();
        } else {
            ToastUtil.showToast(msg);
        }
    }
}
