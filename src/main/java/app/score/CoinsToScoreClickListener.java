/*
 * Opens a one-input dialog for converting coins to score when tapped, and
 * CoinsToScoreDialogListener receives what is entered.
 */
package app.score;

import android.view.View;

import com.valbenix.norbezo.activity.property.ScoreGetActivity;

import app.chat.ui.MessageDialog;

public final class CoinsToScoreClickListener implements View.OnClickListener {
    public final ScoreGetActivity activity;

    @Override
    public final void onClick(View v) {
        ScoreGetActivity activity = this.activity;

        MessageDialog dialog = MessageDialog.showDialog("\u795e\u79d8\u5e01\u5151\u6362\u795e\u79d8\u503c", "\u8bf7\u8f93\u5165\u8981\u5151\u6362\u7684\u6574\u6570\u6570\u91cf,1\u795e\u79d8\u5e01=2\u795e\u79d8\u503c", 1, new CoinsToScoreDialogListener(activity));
        dialog.firstInput.setHint("\u8bf7\u8f93\u5165\u5927\u4e8e1\u7684\u6574\u6570");
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits, matching the
        // integer amount the prompt asks for.
        dialog.firstInput.setInputType(2);
    }

    public CoinsToScoreClickListener(ScoreGetActivity activity) {
        this.activity = activity;
    }
}
