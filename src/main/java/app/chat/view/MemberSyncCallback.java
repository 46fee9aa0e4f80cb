package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

import d.i.a.callback.GroupMembersListener;

/**
 * GroupMembersListener implementation with no behaviour; the activity argument is ignored.
 */
public class MemberSyncCallback implements GroupMembersListener {
    public MemberSyncCallback(ChatActivity chatActivity) {
    }
}
