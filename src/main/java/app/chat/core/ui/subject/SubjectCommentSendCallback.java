/*
 * Handles the server's answer to a comment or reply sent from SubjectDetailActivity, posting all
 * of its work to the UI thread with runOnUiThread because it changes views.
 */
package app.chat.core.ui.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.KeyboardUtils;
import d.i.a.callback.ObjectCallback;

/**
 * Result of sending a comment or reply from SubjectDetailActivity: on success the bar closes and
 * the post reloads; otherwise the hud shows the server's message.
 */
public class SubjectCommentSendCallback implements ObjectCallback {
    public final SubjectDetailActivity activity;
    public final ToastUtil.HudView hud;

    public SubjectCommentSendCallback(SubjectDetailActivity activity, ToastUtil.HudView hud) {
        this.activity = activity;
        this.hud = hud;
    }

    @Override
    public void onComplete(Object obj, final int code, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed send leaves the bar open with its text, so it can be sent again.
                if (code != 0) {
                    hud.setTitle(msg);
                    hud.showResult(true);
                    return;
                }
                // On success the text is cleared before the bar is hidden, so the next comment
                // starts empty.
                ToastUtil.hideHud(hud, false);
                activity.inputBar.editText.setText("");
                KeyboardUtils.hideKeyboard(activity.inputBar.editText);
                activity.inputBar.faceView.setVisibility(View.GONE);
                activity.inputBar.setVisibility(View.GONE);
                activity.replyButton.setVisibility(View.VISIBLE);
                // replyTo goes back to 0 so the next send does not reuse the previous reply
                // target; loadSubject then refreshes the post together with its comments.
                activity.replyTo = 0;
                activity.loadSubject();
            }
        });
    }
}
