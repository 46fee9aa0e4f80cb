/*
 * Only the negative button cancels. Any other button flags the holder's current message as a
 * resend and passes that same object to the presenter's sendMessage.
 */
package app.chat.view;

import android.content.DialogInterface;

import app.chat.ui.MessageDialog;

/**
 * Confirms resending a message from the row's resend icon.
 */
public class ResendDialogListener implements MessageDialog.OnDialogButtonListener {

    public final MessageViewHolder holder;

    public ResendDialogListener(MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }

        holder.message.setResend(true);
        holder.activity.presenter.sendMessage(holder.message);
    }
}
