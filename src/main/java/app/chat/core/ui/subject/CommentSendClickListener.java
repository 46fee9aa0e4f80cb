package app.chat.core.ui.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.CommentInputBar;

/**
 * The bar's send button: hands the text to the host, which skips blank text.
 */
public class CommentSendClickListener implements View.OnClickListener {
    public final CommentInputBar inputBar;

    public CommentSendClickListener(CommentInputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onClick(View v) {
        inputBar.sendListener.onSend(inputBar, inputBar.editText.getText().toString());
    }
}
