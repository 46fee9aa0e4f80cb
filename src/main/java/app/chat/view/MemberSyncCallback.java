package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

import d.i.a.callback.Tagged;

/**
 * Tagged implementation with no behaviour; the activity argument is ignored.
 */
public class MemberSyncCallback implements Tagged {
    public MemberSyncCallback(ChatActivity chatActivity) {
    }
}
