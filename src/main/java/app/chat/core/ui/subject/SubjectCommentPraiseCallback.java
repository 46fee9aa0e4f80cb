package app.chat.core.ui.subject;

import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ObjectCallback;

/**
 * After praising a comment, reloads the post and its comments so the counts show.
 */
public class SubjectCommentPraiseCallback implements ObjectCallback {
    public final SubjectDetailActivity activity;

    public SubjectCommentPraiseCallback(SubjectDetailActivity activity) {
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
