/*
 * Click handler for a MessageDialog choice button: it reports the button's Integer index tag to
 * the dialog's listener, then dismisses the dialog.
 */
package app.chat.ui;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
    public final MessageDialog dialog;

    @Override
    public final void onClick(View view) {
        dialog.listener.onButtonClick(dialog, (Integer) view.getTag());
        dialog.dismiss();
    }

    public ChoiceClickListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }
}
