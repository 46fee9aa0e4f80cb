/*
 * Handles the forced-update dialog: only the positive button does anything, and it sends the user
 * to the download page through the launch screen.
 */
package app.launch;

import android.content.DialogInterface;

import com.valbenix.norbezo.activity.root.LaunchActivity;

import app.chat.ui.MessageDialog;

public class ForcedUpdateDialogListener implements MessageDialog.OnDialogButtonListener {

    public final LaunchActivity activity;

    public ForcedUpdateDialogListener(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int index) {
        if (index == DialogInterface.BUTTON_POSITIVE) {
            this.activity.openDownloadPage();
        }
    }
}
