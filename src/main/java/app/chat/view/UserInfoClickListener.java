/*
 * Opens the profile screen of a message's sender when the holder's avatar card or nickname is
 * tapped.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.common.UserInfoActivity;

import chat.service.ActivityNavigator;

public final class UserInfoClickListener implements android.view.View.OnClickListener
{
	public final MessageViewHolder target;
	public UserInfoClickListener(MessageViewHolder target)
	{
		this.target = target;
	}
	@Override public final void onClick(View v)
	{
		final MessageViewHolder holder = target;
		// Any other view using this listener is ignored; the sender id is stored in a static field
		// before the screen starts.
		if (v == holder.avatarCard || v == holder.nicknameText)
		{
			UserInfoActivity.targetUserId = holder.sender.getIdx();
			ActivityNavigator.getInstance().startActivity(UserInfoActivity.class, 0, null, false);
		}
	}
}
