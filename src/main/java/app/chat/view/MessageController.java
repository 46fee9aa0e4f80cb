/*
 * Keeps the message list of one chat, direct or group, identified by a single target id, and
 * reacts to socket events for that chat. The constructor loads the stored conversation and
 * registers the instance as a socket listener. loadHistory pages older messages out of the local
 * database, sendMessage appends and dispatches outgoing ones, and the listener callbacks merge
 * incoming messages, updates and server responses. Messages from history, incoming events and
 * sends pass through addMessage, which filters and decodes them. UI work is posted to the main
 * handler, which casts the host to ChatActivity and points its adapter at the presenter's list
 * before notifying.
 */
package app.chat.view;

import d.i.a.callback.Action;
import d.i.a.callback.MessageListener;
import d.i.a.callback.ObjectCallback;
import d.i.a.callback.UserListCallback;
import d.i.a.error.ServerError;
import app.chat.ui.AppUtils;
import app.chat.ui.EventBus;
import app.chat.ui.MainHandler;

import chat.service.ChatSocketManager;
import chat.service.CosFileTransfer;
import chat.service.DatabaseHelper;
import chat.service.UserManager;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.model.DKBonus;
import com.valbenix.norbezo.model.DKConversation;
import com.valbenix.norbezo.model.DKFace;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKGiftLog;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageController implements MessageListener {
    /**
     * Copy-on-write, so the loops here and in the adapter do not fail if another thread adds
     * meanwhile. History is inserted at the front and new messages at the end, so the list runs
     * from oldest to newest.
     */
    public CopyOnWriteArrayList<DKMessage> messages = new CopyOnWriteArrayList<>();
    public long targetId;
    public boolean isGroup;
    public DKConversation conversation;
    public ChatHost host;
    /**
     * The oldest message of the last history page loaded; its ctime bounds the next page. It is
     * null before the first load.
     */
    public DKMessage lastMessage;

    public MessageController(long targetId, boolean isGroup, ChatHost host) {
        this.messages = new CopyOnWriteArrayList<>();
        this.targetId = targetId;
        this.isGroup = isGroup;
        this.host = host;
        // The conversation is looked up with type code 1 for a group and 0 for a direct chat.
        // Registering with the socket manager is the last step, so callbacks see every field
        // already set.
        if (isGroup) {
            this.conversation = DatabaseHelper.getInstance().findConversation(targetId, 1);
        } else {
            this.conversation = DatabaseHelper.getInstance().findConversation(targetId, 0);
        }
        if (this.conversation != null) {
            this.conversation.getIdx();
        }
        ChatSocketManager.getInstance().addListener(this);
    }

    @Override
    public void onNewMessage(DKMessage msg) {
        // A group message belongs here when this is a group chat and its tid is this group;
        // otherwise only a badge is raised.
        if (msg.getIsGroup() == 1) {
            if (this.isGroup && msg.getTid() == this.targetId) {
                // Messages arriving through onNewMessage are marked delivered before they join the list.
                msg.setSendStatus(DKMessage.SendStatus.SendSucceed);
                this.addMessage(msg, true);
                // Sender profiles are fetched before the list is redrawn, and the redraw happens
                // only when that fetch reports code 0.
                this.fetchSenderUsers(Arrays.asList(msg), new Action() {
                    @Override
                    public void onDone() {
                        MainHandler.instance.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatActivity chatActivity = (ChatActivity) host;
                                MessageAdapter messageAdapter = chatActivity.messageAdapter;
                                messageAdapter.messages = chatActivity.presenter.messages;
                                // The whole list is redrawn and scrolled to the end, where
                                // addMessage appends.
                                messageAdapter.notifyDataSetChanged();
                                chatActivity.scrollToBottom();
                            }
                        });
                    }
                });
            } else {
                // A message for another chat only sets the navigation bar badge to 1. It is not
                // added to this list.
                MainHandler.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ChatActivity) host).navigationBar.setBadgeNumber(1);
                    }
                });
            }
        } else {
            // A direct message belongs here, in a direct chat, in either direction between the
            // current user and the target.
            if (!this.isGroup && ((msg.getFid() == this.targetId && msg.getTid() == UserManager.getInstance().getUserId()) || msg.getTid() == this.targetId && msg.getFid() == UserManager.getInstance().getUserId())) {
                msg.setSendStatus(DKMessage.SendStatus.SendSucceed);
                this.addMessage(msg, true);
                this.fetchSenderUsers(Arrays.asList(msg), new Action() {
                    @Override
                    public void onDone() {
                        MainHandler.instance.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatActivity chatActivity = (ChatActivity) host;
                                MessageAdapter messageAdapter = chatActivity.messageAdapter;
                                messageAdapter.messages = chatActivity.presenter.messages;
                                messageAdapter.notifyDataSetChanged();
                                chatActivity.scrollToBottom();
                            }
                        });
                    }
                });
            } else {
                MainHandler.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ChatActivity) host).navigationBar.setBadgeNumber(1);
                    }
                });
            }
        }
    }

    /**
     * The message content is a JSON object with status, uuid and content fields. Each stored and
     * in-memory message with that uuid takes the new status and content, keeps the whole JSON as
     * its extra, and switches to ctype 9.
     */
    @Override
    public void onMessageUpdate(final DKMessage msg) {
        JSONObject data = JSON.parseObject(msg.getContent());
        int status = data.getIntValue("status");
        String uuid = data.getString("uuid");
        String content = data.getString("content");
        // A uuid that is not stored here leaves the database as it is.
        DKMessage storedMessage = DatabaseHelper.getInstance().findMessageByUuid(uuid);
        if (storedMessage != null) {
            storedMessage.setStatus(status);
            storedMessage.setExtra(msg.getContent());
            storedMessage.setContent(content);
            storedMessage.setCtype(9);
            DatabaseHelper.getInstance().saveMessage(storedMessage);
        }
        // Unlike the duplicate check in addMessage, matching here is by uuid alone, so every
        // in-memory message with that uuid is changed.
        for (DKMessage message : messages) {
            if (message.getUuid().contentEquals(uuid)) {
                message.setStatus(status);
                message.setExtra(msg.getContent());
                message.setContent(content);
                message.setCtype(9);
            }
        }
        MainHandler.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                ChatActivity chatActivity = (ChatActivity) host;
                MessageAdapter messageAdapter = chatActivity.messageAdapter;
                CopyOnWriteArrayList<DKMessage> presenterMessages = chatActivity.presenter.messages;
                messageAdapter.messages = presenterMessages;
                // The changed rows are the earlier messages named by uuid, not msg itself.
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMessageSent(DKMessage msg) {
    }

    /**
     * Handles the server's answer to a sent message. Type 2 messages are saved with a failed or
     * succeeded send status and reported to the activity. Type 3 messages get status 5 on success
     * and are rewritten through onMessageUpdate; on failure only their row is redrawn.
     */
    @Override
    public void onResponse(DKMessage msg, final DKMessage response, DKResponse serverResponse) {
        int errorCode = serverResponse.getCode();
        String message = serverResponse.getMsg();
        serverResponse.getJSONData();
        // A first send (not a resend) of a type 2 message that gets code 2 and no response message
        // is saved unchanged and reported with no error, skipping the checks below.
        if (response == null && (serverResponse.getCode() == 2 && msg.getType() == 2) && (!msg.isResend())) {
            DatabaseHelper.getInstance().saveMessage(msg);
            MainHandler.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ChatActivity) host).onMessageChanged(msg, null);
                }
            });
            return;
        }
        if (msg != null && msg.getType() == 3) {
            // Any positive code counts as a failure; 0 or below is success.
            if (errorCode > 0) {
                final ServerError error = new ServerError(errorCode, message);
                msg.setSendStatus(DKMessage.SendStatus.SendFailed);
                DatabaseHelper.getInstance().saveMessage(msg);
                MainHandler.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity chatActivity = (ChatActivity) host;
                        MessageAdapter messageAdapter = chatActivity.messageAdapter;
                        CopyOnWriteArrayList<DKMessage> presenterMessages = chatActivity.presenter.messages;
                        messageAdapter.messages = presenterMessages;
                        // Only the row holding this message is redrawn, found by the message's
                        // position in the presenter's list.
                        messageAdapter.notifyItemChanged(presenterMessages.indexOf(msg));
                    }
                });
            } else {
                msg.setSendStatus(DKMessage.SendStatus.SendSucceed);
                msg.setStatus(5);
                DatabaseHelper.getInstance().saveMessage(msg);
                // The success path reuses onMessageUpdate, so msg's content must carry the status,
                // uuid and content JSON it parses.
                onMessageUpdate(msg);
            }
        }
        if (msg != null && msg.getType() == 2) {
            if (errorCode > 0) {
                final ServerError error = new ServerError(errorCode, message);
                msg.setSendStatus(DKMessage.SendStatus.SendFailed);
                DatabaseHelper.getInstance().saveMessage(msg);
                MainHandler.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ChatActivity) host).onMessageChanged(msg, error);
                    }
                });
            } else {
                msg.setSendStatus(DKMessage.SendStatus.SendSucceed);
                DatabaseHelper.getInstance().saveMessage(msg);
                MainHandler.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ChatActivity) host).onMessageChanged(msg, null);
                    }
                });
            }
        }
    }


    /**
     * Declares nothing. The code here casts the host to ChatActivity, so the host passed in must
     * be one.
     */
    public interface ChatHost {
    }


    /**
     * Reads up to 20 stored messages older than lastMessage for this chat straight from the
     * database, newest first. It passes them synchronously to a completion that prepends them,
     * recomputes the time labels and fetches sender profiles. The query leaves out messages with
     * status 3 and messages whose type is not 2.
     */
    public void loadHistory() {
        DKMessage msg = this.lastMessage;
        final ObjectCallback completion = new ObjectCallback() {
            @Override
            public void onComplete(Object object, int code, String msg) {
                List<DKMessage> data = (List<DKMessage>) object;
                // An empty page is reported to the activity as null and leaves lastMessage
                // unchanged.
                if (data == null || data.size() == 0) {
                    ((ChatActivity) host).onMessagesLoaded(null);
                    return;
                }
                // The query sorts by ctime descending, so the last item is the oldest and becomes
                // the bound for the next page.
                lastMessage = data.get(data.size() - 1);
                for (DKMessage message : data) {
                    // Adding each item to the front reverses the descending page, so for ctimes
                    // 300, 200, 100 the list begins 100, 200, 300.
                    addMessage(message, false);
                }
                // the first message and any message after a gap of more than five minutes shows its time
                int i = 0;
                // The pass covers the whole list, not just the new page, because the message after
                // the page boundary now has a new predecessor. For ctimes 0, 100 and 500, the
                // first and third show their time, since 500 - 100 = 400 is over 300.
                for (DKMessage message : messages) {
                    message.setShowTime(0);
                    if (i == 0) {
                        message.setShowTime(1);
                    }
                    if (i > 0) {
                        DKMessage preMessage = messages.get(i - 1);
                        if (message.getCtime() - preMessage.getCtime() > 5 * 60) {
                            message.setShowTime(1);
                        }
                    }
                    i++;
                }
                // MessageRefresher gets this page and runs once the sender profiles are fetched.
                fetchSenderUsers(data, new MessageRefresher(MessageController.this, data));
            }
        };
        long before = Long.MAX_VALUE;
        // Without a last message the bound is Long.MAX_VALUE, which lets every stored message
        // through. A ctime of 0 also falls back to that bound.
        long ctime = msg != null ? msg.getCtime() : Long.MAX_VALUE;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        long userId = UserManager.getInstance().getUserId();
        long targetId = this.targetId;
        int group = this.isGroup ? 1 : 0;
        if (ctime != 0L) {
            before = ctime;
        }
        List<DKMessage> list;
        if (group == 0) {
            // Direct chats match messages in both directions between the current user and the
            // target. Group chats match only on the group id as tid.
            list = databaseHelper.findList(DKMessage.class,
                    String.format("where ((fid = %d and tid = %d) or (tid = %d and fid = %d)) and ctime < %d and isGroup = %d and status!=3 and type = 2  order by ctime desc limit 20",
                            userId, targetId, userId, targetId, before, group));
        } else {
            list = databaseHelper.findList(DKMessage.class,
                    String.format("where tid = %d and isGroup = %d and ctime < %d and status!=3   and type = 2 order by ctime desc limit 20",
                            targetId, group, before));
        }
        // File-type rows store their file as JSON in content and are decoded here, so addMessage
        // sees a file already set and returns early from its decoding.
        for (DKMessage message : list) {
            if (message.isFileType()) {
                message.setFile(JSON.parseObject(message.getContent()).toJavaObject(DKFile.class));
            }
        }
        // The completion runs on the calling thread before loadHistory returns. The code and
        // message passed to it are fixed and not read.
        completion.onComplete(list, 0, "fetch remote msg success!");
    }

    /**
     * Inserts a message at the end or at the front unless it is filtered out, then decodes its
     * payload in place. Status 2 messages, resends, duplicates and messages from a blacklisted
     * sender are dropped. Decoding happens after insertion, on the same object the list holds.
     */
    public void addMessage(DKMessage msg, boolean end) {
        if (msg.getStatus() == 2) {
            return;
        }
        if (msg.isResend()) {
            return;
        }
        boolean found = false;
        if (this.messages != null) {
            for (DKMessage message : this.messages) {
                // For example, a message already present with the same fid, tid, isGroup and uuid
                // is skipped, so the same message arriving twice appears once.
                if (message.getFid() == msg.getFid() && msg.getTid() == message.getTid() && msg.getIsGroup() == message.getIsGroup() && msg.getUuid().contentEquals(message.getUuid())) {
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            return;
        }

        UserManager userManager = UserManager.getInstance();
        long senderId = msg.getFid();
        // a sender is blocked when a blacklisted user row exists for its id
        boolean blacklisted = senderId != 0L && DatabaseHelper.getInstance()
                .findOne(DKUser.class, String.format("where black = 1 and idx = %d", senderId)) != null;
        if (blacklisted) {
            return;
        }
        if (end) {
            this.messages.add(msg);
        } else {
            this.messages.add(0, msg);
        }
        // Status 1 and status 3 messages become ctype 9 and show the content field of their extra
        // JSON. An extra that does not parse leaves the content as it is.
        if (msg.getStatus() == 1) {
            msg.setCtype(9);
            try {
                JSONObject jsonObject = JSON.parseObject(msg.getExtra());
                if (jsonObject != null) {
                    msg.setContent(jsonObject.getString("content"));
                }
            } catch (Exception error) {
            }
        }
        if (msg.getStatus() == 3) {
            msg.setCtype(9);
            try {
                JSONObject jsonObject = JSON.parseObject(msg.getExtra());
                if (jsonObject != null) {
                    msg.setContent(jsonObject.getString("content"));
                }
            } catch (Exception error) {
            }
        }
        // A message that already carries a file returns here, so none of the ctype checks below
        // run for it.
        if (msg.isFileType()) {
            if (msg.getFile() != null) {
                return;
            }
            // An empty content leaves the file null.
            if (!AppUtils.isEmpty(msg.getContent())) {
                msg.setFile(JSON.parseObject(msg.getContent(), DKFile.class));
            }
        }
        // Ctypes 14, 2 and 5 decode their content JSON into a face, a bonus or a gift log. The
        // face and gift holders read these in bind.
        if (msg.getCtype() == 14 && !AppUtils.isEmpty(msg.getContent())) {
            msg.setFace(JSON.parseObject(msg.getContent(), DKFace.class));
        }
        if (msg.getCtype() == 2 && !AppUtils.isEmpty(msg.getContent())) {
            msg.setBonus(JSON.parseObject(msg.getContent(), DKBonus.class));
        }
        if (msg.getCtype() == 5 && !AppUtils.isEmpty(msg.getContent())) {
            msg.setGift(JSON.parseObject(msg.getContent(), DKGiftLog.class));
        }
    }


    /**
     * Appends an outgoing message, fills in the sender, target and chat flags, redraws the list
     * and dispatches the message. Ctype 0 with empty content is ignored. File-type messages go
     * through CosFileTransfer first and are sent from UploadCallback; ctypes 0 and 13 are sent at
     * once.
     */
    public void sendMessage(DKMessage msg) {
        if (msg.getCtype() == 0 && AppUtils.isEmpty(msg.getContent())) {
            return;
        }
        // addMessage runs before fid, tid and isGroup are set, so its duplicate check compares
        // whatever values the caller left on msg.
        this.addMessage(msg, true);
        msg.setSendStatus(DKMessage.SendStatus.Waiting);
        msg.setFid(UserManager.getInstance().getUserId());
        msg.setTid(this.targetId);
        msg.setIsSelf(1);
        msg.setIsGroup(this.isGroup ? 1 : 0);
        msg.setType(2);
        MainHandler.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                ChatActivity chatActivity = (ChatActivity) host;
                // The input text and the mentioned users are cleared on the main thread, together
                // with the redraw.
                chatActivity.inputBar.inputEditText.getText().clear();
                chatActivity.inputBar.mentionedUsers = null;
                final MessageAdapter messageAdapter = chatActivity.messageAdapter;
                messageAdapter.messages = chatActivity.presenter.messages;
                messageAdapter.notifyDataSetChanged();
                chatActivity.scrollToBottom();
            }
        });
        if (msg.isFileType()) {
            CosFileTransfer.getInstance().downloadAndPrepare(msg.getFile(), new UploadCallback(this, msg));
        }
        if (msg.getCtype() == 0) {
            ChatSocketManager.getInstance().sendAsync(msg);
        }
        if (msg.getCtype() == 13) {
            ChatSocketManager.getInstance().sendAsync(msg);
        }
    }


    /**
     * Collects each message's sender id, duplicates included, and asks the user manager to fetch
     * those users. The action runs on the main handler only when the fetch returns code 0; on any
     * other code it never runs.
     */
    public void fetchSenderUsers(List<DKMessage> messages, final Action action) {
        ArrayList<Long> userIds = new ArrayList<>();
        for (DKMessage message : messages) {
            userIds.add(message.getFid());
        }
        UserManager.getInstance().fetchUsers(userIds, false, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> users, int code, String msg) {
                if (code == 0) {
                    MainHandler.instance.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onDone();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
        EventBus eventBus = EventBus.getInstance();
        Vector<EventBus.EventListener> listeners = eventBus.listeners.get("DKReceivedOffLineMessages");
        eventBus.listeners.remove(listeners);
    }
}
