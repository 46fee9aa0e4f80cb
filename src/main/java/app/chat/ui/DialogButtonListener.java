package app.chat.ui;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;

    @Override
    public final void onClick(View view) {
        MessageDialog dialog = this.dialog;
        if (!dialog.persistent) {
            dialog.dismiss();
        }
        if (view == dialog.cancelButton) {
            dialog.listener.onButtonClick(dialog, -2);
        }
        if (view == dialog.confirmButton) {
            dialog.listener.onButtonClick(dialog, -1);
        }
    }

    public DialogButtonListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }
}
