package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

import app.chat.ui.KeyboardUtils;

/**
 * Switches the bar between the face panel and the keyboard, keeping the open state in
 * voiceToggle's tag.
 */
public class VoiceToggleListener implements View.OnClickListener
{
	public final InputBar bar;
	public VoiceToggleListener(InputBar bar)
	{
		this.bar = bar;
	}
	@Override
	public void onClick(View v)
	{
		if (!(Boolean) v.getTag(2131361795))
		{
			bar.inputEditText.clearFocus();
			bar.inputEditText.setVisibility(View.VISIBLE);
			bar.voiceButton.setVisibility(View.GONE);
			bar.facePanel.setVisibility(View.VISIBLE);
			bar.morePanel.setVisibility(View.GONE);
			KeyboardUtils.hideKeyboard(bar.inputEditText);
			bar.mode = InputBar.MODE_MORE;
			bar.voiceToggle.setTag(2131361795, Boolean.TRUE);
			bar.voiceToggle.setImageResource(2131230876);

		}
		else
		{
			bar.showKeyboard();
			bar.voiceToggle.setTag(2131361795, Boolean.FALSE);
			bar.voiceToggle.setImageResource(2131230874);
		}
		// The other toggles are cleared so that only one of them stays marked open.
		bar.emojiToggle.setTag(2131361795, Boolean.FALSE);
		bar.emojiToggle.setImageResource(2131230879);
		bar.moreToggle.setTag(2131361795, Boolean.FALSE);
		((ChatInputActions) bar.listener).activity.scrollToBottom();
	}
}
