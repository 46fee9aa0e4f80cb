/*
 * Opens a one-input dialog for converting score to coins when tapped, and
 * ScoreToCoinsDialogListener receives what is entered.
 */
package app.score;

import android.view.View;

import com.valbenix.norbezo.activity.property.ScoreGetActivity;

import app.chat.ui.MessageDialog;

public final class ScoreToCoinsClickListener implements View.OnClickListener {
    public final ScoreGetActivity activity;

    @Override
    public final void onClick(View v) {
        ScoreGetActivity activity = this.activity;

        // The rate and the open days appear only in the prompt text; this click checks neither.
        MessageDialog dialog = MessageDialog.showDialog("\u795e\u79d8\u503c\u5151\u6362\u795e\u79d8\u5e01", "请输入要兑换的整数数量,3神秘值=1神秘币,仅限周五六开放", 1, new ScoreToCoinsDialogListener(activity));
        dialog.firstInput.setHint("请输入大于1的整数");
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits.
        dialog.firstInput.setInputType(2);
    }

    public ScoreToCoinsClickListener(ScoreGetActivity activity) {
        this.activity = activity;
    }
}
