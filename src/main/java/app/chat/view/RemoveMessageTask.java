/*
 * A Runnable that removes one message from the ChatActivity presenter's list and tells the message
 * adapter which row went away.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.model.DKMessage;

public class RemoveMessageTask implements Runnable {
    public final MessageController owner;
    public final DKMessage message;


    public RemoveMessageTask(MessageController owner, DKMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        ChatActivity activity = (ChatActivity) this.owner.host;
        // The index is captured before the list changes, so it names the row the adapter still
        // shows; indexOf finds the first equal message.
        int index = activity.presenter.messages.indexOf(this.message);
        activity.messageAdapter.notifyItemRemoved(index);
        activity.presenter.messages.remove(this.message);
    }
}
