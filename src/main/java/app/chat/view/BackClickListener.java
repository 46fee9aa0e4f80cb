/*
 * Closes the chat screen when its back control is tapped, by finishing the ChatActivity given at
 * construction.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.ChatActivity;

public class BackClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public BackClickListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
