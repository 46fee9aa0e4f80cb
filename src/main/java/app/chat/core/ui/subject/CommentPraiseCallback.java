package app.chat.core.ui.subject;

import com.valbenix.norbezo.activity.subject.CommentDetailActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ObjectCallback;

/**
 * After praising a reply, reloads the comment and its replies so the counts show.
 */
public class CommentPraiseCallback implements ObjectCallback {
    public final CommentDetailActivity activity;

    public CommentPraiseCallback(CommentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object obj, int code, String msg) {
        if (code == 0) {
            activity.loadComment();
        } else {
            ToastUtil.showToast(msg);
        }
    }
}
