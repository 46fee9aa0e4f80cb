package app.chat.view;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

/**
 * Key handling for the input box: Enter sends non-empty text and Delete goes to the input bar's
 * backspace handling.
 */
public class InputKeyListener implements View.OnKeyListener {
    public final InputBar inputBar;


    public InputKeyListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            if (!TextUtils.isEmpty(this.inputBar.inputText)) {
                ((ChatInputActions) this.inputBar.listener).onSendText(this.inputBar.self, this.inputBar.inputText);
            }
            
            // Enter is consumed even when the text is empty, so it never inserts a newline.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
            this.inputBar.onBackspace();
            // Delete is not consumed, so the edit box still removes the character itself.
            return false;
        }
        // The key-down of Enter and Delete is reported as handled, as their key-up does the work;
        // every other key reaches the edit box.
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL;
    }
}
