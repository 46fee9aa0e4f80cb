package app.chat.core.ui.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.CommentInputBar;

import app.chat.ui.KeyboardUtils;

/**
 * The keyboard and the emoji panel take the same place: the panel closes when the keyboard opens.
 */
public class KeyboardVisibilityCallback implements KeyboardUtils.KeyboardCallback {
    public final CommentInputBar inputBar;

    public KeyboardVisibilityCallback(CommentInputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onKeyboardShown(int height) {
        inputBar.faceView.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
    }
}
