/*
 * Forwards a tap on the bar's voice-invite button to the chat's input actions as mode 4, which
 * checks permission and starts a voice invite.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

public class VoiceInviteButtonListener implements View.OnClickListener
{
	public final InputBar bar;
	public VoiceInviteButtonListener(InputBar bar)
	{
		this.bar = bar;
	}
	@Override
	public void onClick(View view)
	{
		((ChatInputActions) bar.listener).onMoreAction(bar.self, bar.voiceInviteButton, 4);
	}
}
