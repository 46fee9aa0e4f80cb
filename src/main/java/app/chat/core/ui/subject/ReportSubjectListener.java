package app.chat.core.ui.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;

/**
 * The nav bar's right button on SubjectDetailActivity: report the post.
 */
public class ReportSubjectListener implements View.OnClickListener {
    public final SubjectDetailActivity activity;

    public ReportSubjectListener(SubjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reportSubject();
    }
}
