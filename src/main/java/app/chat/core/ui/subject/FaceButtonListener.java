package app.chat.core.ui.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.CommentInputBar;

import app.chat.ui.KeyboardUtils;

/**
 * The bar's face button: opens the emoji panel in place of the keyboard, or closes it and brings
 * the keyboard back.
 */
public class FaceButtonListener implements View.OnClickListener {
    public final CommentInputBar inputBar;

    public FaceButtonListener(CommentInputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onClick(View v) {
        if (inputBar.faceView.getVisibility() == View.VISIBLE) {
            inputBar.faceView.setVisibility(View.GONE);
            inputBar.editText.requestFocus();
            KeyboardUtils.inputMethodManager.showSoftInput(inputBar.editText, 0);
        } else {
            inputBar.editText.clearFocus();
            KeyboardUtils.hideKeyboard(inputBar.editText);
            inputBar.faceView.setVisibility(View.VISIBLE);
        }
    }
}
