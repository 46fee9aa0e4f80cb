/*
 * Keeps the input bar consistent when the soft keyboard appears. It hides the face and more
 * panels, switches the bar to keyboard mode, resets the voice toggle's icon and tag, and scrolls
 * the chat to the bottom. Hiding the keyboard changes nothing.
 */
package app.chat.view;

import android.view.View;

import app.chat.ui.KeyboardUtils.KeyboardCallback;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.InputBar;

public class KeyboardVisibilityListener implements KeyboardCallback {

    public final InputBar inputBar;
    
    public KeyboardVisibilityListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }


    @Override
    public void onKeyboardShown(int keyboardHeight) {
        this.inputBar.facePanel.setVisibility(View.GONE);
        this.inputBar.morePanel.setVisibility(View.GONE);

        this.inputBar.mode = InputBar.MODE_KEYBOARD;

        this.inputBar.voiceToggle.setImageResource(R.drawable.ico_shuruvoice);
        // The tag records the toggle as off, so that it matches the icon just set.
        this.inputBar.voiceToggle.setTag(R.id.toggleButtonState, false);

        ((ChatInputActions) this.inputBar.listener).activity.scrollToBottom();
    }

    @Override
    public void onKeyboardHidden() {
    }
}
