package app.chat.core.ui.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.CommentDetailActivity;

/**
 * The nav bar's right button on CommentDetailActivity: report the comment.
 */
public class ReportCommentListener implements View.OnClickListener {
    public final CommentDetailActivity activity;

    public ReportCommentListener(CommentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reportComment();
    }
}
