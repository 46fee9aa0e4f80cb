/*
 * An Action callback that, when done, posts the loaded message list to the owner's host on the
 * main thread through MainHandler; the host must be a ChatActivity.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

import app.chat.ui.MainHandler;
import d.i.a.callback.Action;

import java.util.List;

public class MessageRefresher implements Action {
    public final MessageController owner;
    public final List messages;


    public MessageRefresher(MessageController owner, List messages) {
        this.owner = owner;
        this.messages = messages;
    }

    @Override
    public void onDone() {
        MainHandler mainHandler = MainHandler.instance;
        // Posting keeps onMessagesLoaded on the main looper whatever thread calls onDone.
        mainHandler.handler.post(() -> ((ChatActivity) this.owner.host).onMessagesLoaded(this.messages));
    }
}
