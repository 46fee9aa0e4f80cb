package app.chat.core.ui.subject;

import android.view.KeyEvent;

import com.valbenix.norbezo.activity.chat.FaceManageView;
import com.valbenix.norbezo.activity.subject.CommentInputBar;

/**
 * Emoji panel of the comment bar: an emoji goes in at the cursor, delete acts as the delete key,
 * send sends the text.
 */
public class FaceSelectListener implements FaceManageView.FaceViewListener {
    public final CommentInputBar inputBar;

    public FaceSelectListener(CommentInputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onSend() {
        inputBar.sendListener.onSend(inputBar, inputBar.editText.getText().toString());
    }

    @Override
    public void onDelete() {
        inputBar.editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        inputBar.editText.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onFaceSelected(String text) {
        inputBar.editText.getText().insert(inputBar.editText.getSelectionStart(), text);
    }
}
