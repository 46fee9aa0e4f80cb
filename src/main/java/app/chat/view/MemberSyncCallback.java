package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

import d.i.a.callback.Tagged;

/**
 * The chat screen's callback for its group member sync; it has no behaviour and the activity
 * argument is ignored.
 */
public class MemberSyncCallback implements Tagged {
    public MemberSyncCallback(ChatActivity chatActivity) {
    }
}
