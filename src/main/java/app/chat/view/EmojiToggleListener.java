/*
 * Opens or closes voice input from the emoji toggle once permission check 3 passes, then marks the
 * other two toggles closed and scrolls the chat to its end.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.InputBar;

import chat.service.ActivityNavigator;
import app.chat.ui.KeyboardUtils;

/**
 * Switches the bar between hold-to-talk and the keyboard, using a Boolean view tag as the open
 * flag.
 */
public class EmojiToggleListener implements View.OnClickListener
{
	public final InputBar bar;
	public EmojiToggleListener(InputBar bar)
	{
		this.bar = bar;
	}

	@Override
	public void onClick(View v)
	{
		ActivityNavigator nav = ActivityNavigator.getInstance();
		// If the permission check fails, nothing changes, not even the other toggles' flags.
		if (!nav.checkPermissions(3))
		{
			return;
		}
		// The cast unboxes the clicked view's tag, so that view must carry a Boolean under
		// toggleButtonState before its first click; false means closed, and the tag written below
		// is emojiToggle's, so this listener belongs on emojiToggle.
		if (!(Boolean) v.getTag(R.id.toggleButtonState))
		{
			bar.inputEditText.clearFocus();
			bar.inputEditText.setVisibility(View.GONE);
			bar.voiceButton.setVisibility(View.VISIBLE);
			bar.facePanel.setVisibility(View.GONE);
			bar.morePanel.setVisibility(View.GONE);
			KeyboardUtils.hideKeyboard(bar.inputEditText);
			bar.rootLayout.invalidate();
			bar.mode = InputBar.MODE_VOICE;
			bar.emojiToggle.setTag(R.id.toggleButtonState, Boolean.TRUE);
			bar.emojiToggle.setImageResource(R.drawable.btn_toolbar_keyboard_bg);
		}
		else
		{
			bar.showKeyboard();
			bar.emojiToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
			bar.emojiToggle.setImageResource(R.drawable.btn_toolbar_emoji_bg);
		}
		// Clearing the voice and more flags keeps at most one toggle marked open, so their next
		// click opens rather than closes.
		bar.voiceToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		bar.voiceToggle.setImageResource(R.drawable.btn_toolbar_audio_bg);
		bar.moreToggle.setTag(R.id.toggleButtonState, Boolean.FALSE);
		((ChatInputActions) bar.listener).activity.scrollToBottom();
	}
}
