/*
 * Opens the face panel from the voice toggle in emoji mode, or goes back to the keyboard when it
 * is already open; either way the emoji and more toggles are marked closed and the chat scrolls
 * down.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.InputBar;

import app.chat.ui.KeyboardUtils;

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
		// Opening hides the hold-to-talk button and shows the text field again, so switching here
		// from voice mode restores typing; the toggle shows the keyboard icon while open.
		if (!(Boolean) v.getTag(R.id.toggleButtonState))
		{
			bar.inputEditText.clearFocus();
			bar.inputEditText.setVisibility(View.VISIBLE);
			bar.voiceButton.setVisibility(View.GONE);
			bar.facePanel.setVisibility(View.VISIBLE);
			bar.morePanel.setVisibility(View.GONE);
			KeyboardUtils.hideKeyboard(bar.inputEditText);
			bar.mode = InputBar.MODE_EMOJI;
			bar.voiceToggle.setTag(R.id.toggleButtonState, Boolean.TRUE);
			bar.voiceToggle.setImageResource(R.drawable.btn_toolbar_keyboard_bg);

		}
		else
		{
			bar.showKeyboard();
			bar.voiceToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
			bar.voiceToggle.setImageResource(R.drawable.btn_toolbar_audio_bg);
		}
		bar.emojiToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		bar.emojiToggle.setImageResource(R.drawable.btn_toolbar_emoji_bg);
		bar.moreToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		((ChatInputActions) bar.listener).activity.scrollToBottom();
	}
}
