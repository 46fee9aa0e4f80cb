/*
 * Handles the optional-update dialog: the negative button returns at once, the positive button
 * opens the download page through the launch screen, and any other index does nothing.
 */
package app.launch;

import android.content.DialogInterface;

import com.valbenix.norbezo.activity.root.LaunchActivity;

import app.chat.ui.MessageDialog;

public class UpdateDialogListener implements MessageDialog.OnDialogButtonListener {

    public final LaunchActivity activity;

    public UpdateDialogListener(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int index) {
        if (index == DialogInterface.BUTTON_NEGATIVE) return;
        if (index == DialogInterface.BUTTON_POSITIVE) {
            this.activity.openDownloadPage();
        }
    }
}
