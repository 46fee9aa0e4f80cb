/*
 * Click handler shared by a MessageDialog's cancel and confirm buttons. Unless the dialog is
 * persistent, it dismisses it, then reports BUTTON_NEGATIVE for cancel or BUTTON_POSITIVE for
 * confirm.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;

    @Override
    public final void onClick(View view) {
        // The dismissal comes before the callback, so the listener runs after the dialog has
        // closed but can still read its inputs.
        if (!dialog.persistent) {
            dialog.dismiss();
        }
        if (view == dialog.cancelButton) {
            dialog.listener.onButtonClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        if (view == dialog.confirmButton) {
            dialog.listener.onButtonClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    public DialogButtonListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }
}
