/*
 * A tap opens a dialog titled 提示 (notice) asking whether to resend the message; its buttons go to
 * ResendDialogListener with this holder.
 */
package app.chat.view;

import android.view.View;

import app.chat.ui.MessageDialog;

public final class ResendListener implements android.view.View.OnClickListener
{
	public final MessageViewHolder target;
	public ResendListener(MessageViewHolder target)
	{
		this.target = target;
	}
	@Override public final void onClick(View v)
	{
		MessageDialog.showMessageDialog("提示", "消息重发?", new ResendDialogListener(target));
	}
}
