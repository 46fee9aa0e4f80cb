/*
 * Opens the more panel from the more toggle, or returns to the keyboard when it is already open,
 * then marks the emoji and voice toggles closed and scrolls the chat down.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.InputBar;

import app.chat.ui.KeyboardUtils;

public class MoreToggleListener implements View.OnClickListener
{
	public final InputBar bar;
	public MoreToggleListener(InputBar bar)
	{
		this.bar = bar;
	}
	@Override
	public void onClick(View v)
	{
		// Unlike the other toggles, opening here keeps the text field visible and leaves the voice
		// button's visibility and the more toggle's icon unchanged.
		if (!(Boolean) v.getTag(R.id.toggleButtonState))
		{
			bar.inputEditText.clearFocus();
			bar.inputEditText.setVisibility(View.VISIBLE);
			bar.facePanel.setVisibility(View.GONE);
			bar.morePanel.setVisibility(View.VISIBLE);
			KeyboardUtils.hideKeyboard(bar.inputEditText);
			bar.mode = InputBar.MODE_MORE;
			bar.moreToggle.setTag(R.id.toggleButtonState, Boolean.TRUE);
		}
		else
		{
			bar.showKeyboard();
			bar.moreToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		}
		bar.emojiToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		bar.emojiToggle.setImageResource(R.drawable.btn_toolbar_emoji_bg);
		bar.voiceToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		bar.voiceToggle.setImageResource(R.drawable.btn_toolbar_audio_bg);
		((ChatInputActions) bar.listener).activity.scrollToBottom();
	}
}
