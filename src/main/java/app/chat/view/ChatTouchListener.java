/*
 * Resets the chat input bar whenever the user touches the message list, at the start of each
 * gesture, without taking the touch away from the list.
 */
package app.chat.view;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.activity.chat.ChatActivity;

public class ChatTouchListener implements RecyclerView.OnItemTouchListener {
    public final ChatActivity activity;

    public ChatTouchListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // touch list view to reset input mode
            activity.inputBar.resetInputMode();
        }
        // Returning false lets the list keep scrolling and its children keep receiving the touch.
        // The listener only reacts to ACTION_DOWN.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // touch list view to reset input mode
            activity.inputBar.resetInputMode();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
