/*
 * Handles the options of a comment's action dialog in SubjectDetailActivity: index 0 replies, 1
 * copies the text, 2 reports and 3 refreshes. Each branch changes the activity's state, the
 * clipboard or static fields of ReportActivity, and -2 returns before any of them.
 */
package d.i.a.subject;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import chat.service.ActivityNavigator;
import chat.service.UserManager;
import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;
import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;
import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

public class CommentMenuListener implements MessageDialog.OnDialogButtonListener {
    public final SubjectDetailActivity activity;
    public final DKComment comment;

    public CommentMenuListener(SubjectDetailActivity activity, DKComment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int which) {
        if (which == -2) // cancel
            return;

        if (which == 0) { // reply
            // replyTo records the comment being answered; the placeholder then shows the nickname
            // of the user looked up by the comment's fid, followed by the content passed through
            // AppUtils.truncate with 7.
            this.activity.replyTo = comment.getIdx();
            this.activity.showInputBar();
            DKUser user = UserManager.getInstance().getUser(comment.getFid());
            this.activity.inputBar.setPlaceholder(new StringBuilder("回复 ").append(user.fetchInfo().getNickName()).append(": ")
                    .append(AppUtils.truncate(comment.getContent(), 7)).toString());
        }

        if (which == 1) { // copy text
            // Places the content on the system clipboard as plain text and confirms with a toast.
            ClipData cd = ClipData.newPlainText("norbezo_text_msg", comment.getContent());
            ClipboardManager cm = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(cd);
            ToastUtil.showToast("复制成功");
        }

        if (which == 2) { // report comment
            // The target and report type 3 are static fields, set before the launch.
            ReportActivity.targetId = comment.getIdx();
            ReportActivity.reportType = 3;
            ActivityNavigator.getInstance().startActivity(ReportActivity.class, 0, null, false);
        }

        if (which == 3) { // refresh
            this.activity.loadSubject();
        }
    }
}
