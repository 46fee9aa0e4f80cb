/*
 * Connects the emoji panel's send, delete and pick events to the input bar. Send forwards the
 * bar's inputText to ChatInputActions when it is not empty. Delete goes to the bar's backspace. A
 * picked token is inserted at the cursor.
 */
package app.chat.view;

import android.text.TextUtils;

import com.valbenix.norbezo.activity.chat.InputBar;
import com.valbenix.norbezo.activity.chat.FaceManageView;

public class EmojiInputListener implements FaceManageView.FaceViewListener {

    public final InputBar inputBar;


    public EmojiInputListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onSend() {
        // TextUtils.isEmpty is also true for null, so an unset inputText sends nothing.
        if (!TextUtils.isEmpty(this.inputBar.inputText)) {
            ((ChatInputActions) this.inputBar.listener).onSendText(this.inputBar.self, this.inputBar.inputText);
        }
    }

    @Override
    public void onDelete() {
        this.inputBar.onBackspace();
    }

    @Override
    public void onFaceSelected(String text) {
        // Insertion uses the selection start, so a selected range is kept and the token goes
        // before it.
        int cursor = this.inputBar.inputEditText.getSelectionStart();
        this.inputBar.inputEditText.getText().insert(cursor, text);
    }
}
