/*
 * Acts on the choice made in a row's menu dialog for the DKComment it was built with: index 0
 * starts a reply to that comment, 1 copies its text and 2 opens the report screen. Any other index
 * does nothing.
 */
package app.chat.core.ui.subject;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.activity.subject.CommentDetailActivity;
import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.AppUtils;
import app.chat.ui.MessageDialog;
import chat.service.ActivityNavigator;
import chat.service.UserManager;

/**
 * Menu of a row in CommentDetailActivity: 0 reply, 1 copy, 2 report ("投诉").
 */
public class CommentChoiceListener implements MessageDialog.OnDialogButtonListener {
    public final CommentDetailActivity activity;
    public final DKComment comment;

    public CommentChoiceListener(CommentDetailActivity activity, DKComment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int which) {
        if (which == 0) {
            // replyTo takes the comment's idx, so the next send from the input bar answers this
            // comment; the placeholder names its author and a cut of its text made by
            // AppUtils.truncate with 7.
            activity.replyTo = comment.getIdx();
            activity.showInputBar();
            DKUser user = UserManager.getInstance().getUser(comment.getFid());
            activity.inputBar.setPlaceholder("回复 " + user.fetchInfo().getNickName() + ": "
                    + AppUtils.truncate(comment.getContent(), 7));
        }

        if (which == 1) {
            // The clip carries the comment's plain text under a fixed label.
            ClipData data = ClipData.newPlainText("norbezo_text_msg", comment.getContent());
            ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(data);
            ToastUtil.showToast("复制成功");
        }

        if (which == 2) {
            // The report target and type are handed over through ReportActivity's static fields,
            // so they must be set before the screen is started.
            ReportActivity.targetId = comment.getIdx();
            ReportActivity.reportType = 3;
            ActivityNavigator.getInstance().startActivity(ReportActivity.class, 0, null, false);
        }
    }
}
