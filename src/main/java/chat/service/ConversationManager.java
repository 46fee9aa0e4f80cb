/*
 * Keeps the local conversation list through the shared DatabaseHelper. loadConversations reads the
 * stored conversations and attaches to each its last message, its user or group, and a type label,
 * while keeping a running unread total. syncConversations writes a server list into the database
 * and then asks UserManager and GroupManager for the users and groups it names.
 */
package chat.service;

import d.i.a.callback.Action;
import d.i.a.callback.GroupListCallback;
import d.i.a.callback.UserListCallback;
import com.valbenix.norbezo.model.DKBase;
import com.valbenix.norbezo.model.DKConversation;
import com.valbenix.norbezo.model.DKGroup;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKUser;

import java.util.ArrayList;
import java.util.List;

public class ConversationManager {

    public static ConversationManager instance;
    public boolean loading;
    public int unreadCount;
    private final List unusedConversations = new ArrayList<>();

    public static ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    public List<DKConversation> loadConversations() {
        // unreadCount is rebuilt from zero on each load, so it equals the sum of the returned
        // rows' unread values; for example, rows with 2 and 3 unread give 5.
        unreadCount = 0;

        DatabaseHelper db = DatabaseHelper.getInstance();
        String query = "where status != 2 order by utime desc";
        List<DKConversation> list = db.findList(DKConversation.class, query);

        for (DKConversation conv : list) {
            DKMessage lastMsg = conv.fetchLastMsg();
            conv.setLastMessage(lastMsg);

            if (conv.getType() == 0) {
                // private chat
                DKUser user = UserManager.getInstance().getUser(conv.getTid());
                conv.setUser(user);
            } else {
                // group chat
                DKGroup group = GroupManager.getInstance().getGroup(conv.getTid());
                conv.setGroup(group);
            }

            // Extra falls back to an empty string when the conversation has no last message.
            String extra = "";
            if (conv.getLastMessage() != null) {
                extra = conv.getLastMessage().getMsgTypeString();
            }
            conv.setExtra(extra);

            unreadCount += (int) conv.getUnread();
        }

        return list;
    }

    public void syncConversations(List<DKConversation> conversations, Action callback) {
        List userIds = new ArrayList();
        List groupIds = new ArrayList();

        for (DKConversation conv : conversations) {
            DatabaseHelper db;

            if (conv.getType() == 0) {
                // private chat
                userIds.add(conv.getTid());
            } else {
                // group chat
                groupIds.add(conv.getTid());
            }

            db = DatabaseHelper.getInstance();
            DKBase existing = db.findConversation(conv.getTid(), conv.getType());

            if (existing != null) {
                // The update matches the stored row by the conversation's tid and type, with the
                // signed-in user's id as fid.
                String where = String.format("where tid = %d and fid = %d and type = %d",
                        conv.getTid(), UserManager.getInstance().getUserId(), conv.getType());
                db.updateRecord(conv, where);
            } else {
                // A conversation new to the local store starts with at least 1 unread.
                conv.setUnread(Math.max(1L, conv.getUnread()));
                db.insertRecord(conv);
            }
        }

        // The Action runs once as soon as the rows are written, and again from each member fetch
        // that ends with a code of 0 or less, so callers must tolerate repeated calls.
        callback.onDone();

        // update is false, so only user ids missing from the local user table are requested; an
        // empty id list still reports code 0 and so runs the Action.
        UserManager.getInstance().fetchUsers(userIds, false, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> users, int code, String msg) {
                if (code > 0)
                    return;
                callback.onDone();
            }
        });

        GroupManager.getInstance().fetchGroups(groupIds, false, new GroupListCallback() {
            @Override
            public void onComplete(List<DKGroup> groups, int code, String msg) {
                if (code > 0)
                    return;
                callback.onDone();
            }
        });
    }
}
