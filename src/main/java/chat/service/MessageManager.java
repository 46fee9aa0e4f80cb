/*
 * Runs the message side of a session. The constructor attaches a socket listener that applies
 * status updates to stored messages, saves each new message and raises vibration or sound alerts
 * per the user's settings. connect() sets connected and creates pendingMessages, then starts
 * pullOfflineMessages. That pull stores offline messages, raises the friend events, collects them
 * in pendingMessages and acknowledges them to the server. A failed pull retries itself; an empty
 * one clears connected. setConnected announces every change of the flag through the event bus.
 */
package chat.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.MessageListener;
import d.i.a.callback.RequestCallback;
import app.chat.ui.AppUtils;
import app.chat.ui.EventBus;
import app.chat.ui.MainHandler;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class MessageManager {

    public static MessageManager instance;
    /**
     * True from connect() until a pull fails or finds nothing. It stops connect() from starting a
     * second pull.
     */
    public boolean connected;
    /**
     * Created anew by each connect() that gets past its guard and appended to by every successful
     * pull. Nothing here removes entries.
     */
    public ArrayList<DKMessage> pendingMessages;

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * The listener is attached here, once, when getInstance first builds the manager.
     */
    public MessageManager() {
        ChatSocketManager.getInstance().addListener(new MessageListener() {

            @Override
            public void onMessageUpdate(DKMessage message) {
                // Empty content is ignored. Non-empty content must be JSON, since parseObject is
                // applied to it directly.
                if (!message.getContent().isEmpty()) {
                    JSONObject update = JSON.parseObject(message.getContent());
                    long status = update.getLongValue("status");
                    String uuid = update.getString("uuid");
                    String updateExtra = update.getString("content");
                    // Status comes from the update's JSON, while extra receives the whole raw
                    // content. Both string values pass through escapeSql, so an embedded quote
                    // cannot end the SQL literal.
                    DatabaseHelper.getInstance().executeUpdate(String.format("update DKMessage set status = %d,ctype = %d,extra = '%s' where uuid = '%s'", status, 9, escapeSql(message.getContent()), escapeSql(uuid)));
                }
            }

            @Override
            @SuppressLint("MissingPermission")
            public void onNewMessage(DKMessage message) {
                //保存消息
                message.setSendStatus(DKMessage.SendStatus.SendSucceed);
                // Each incoming message is marked sent and stored before any alert runs.
                DatabaseHelper.getInstance().saveMessage(message);
                if (message.isFileType()) {
                    if (message.getExtra() != null && !message.getExtra().isEmpty()) {
                        DKFile file = JSON.parseObject(message.getExtra(), DKFile.class);
                        message.setFile(file);
                    }
                }
                long sender = message.getFid();
                // Alerts fire only for messages whose fid differs from the signed-in user's id.
                // Both settings count as off when never stored.
                if (sender != UserManager.getInstance().getUserId()) {
                    SharedPreferences prefs = base.util.ViewUtil.getPreferences();
                    boolean shakeEnable = prefs.getBoolean("DKSettingShakeEnableKey", false);
                    boolean soundEnable = prefs.getBoolean("DKSettingSoundEnableKey", false);
                    if (shakeEnable) {
                        Vibrator vibrator = (Vibrator) DKApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 milliseconds.
                        vibrator.vibrate(500);
                    }
                    if (soundEnable) {
                        Uri systemNotify = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(DKApplication.getInstance(), systemNotify);
                        ringtone.play();
                    }
                }
            }

            @Override
            public void onMessageSent(DKMessage message) {

            }

            @Override
            public void onResponse(DKMessage message, DKMessage receipt, DKResponse response) {

            }
        });
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void pullOfflineMessages() {
        // Only a signed-in user has offline messages to pull.
        if (!base.util.ViewUtil.isLoggedIn()) {
            return;
        }
        HttpClient.request("/message/offline/v2", null, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
                // A positive code marks the link down and schedules another pull 3000 ms later on
                // the main handler. This repeats for as long as the code stays positive and the
                // user stays signed in.
                if (code > 0) {
                    MessageManager.this.setConnected(false);
                    MainHandler.instance.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullOfflineMessages();
                        }
                    }, 3000L);
                    return;
                }
                JSONArray array = resp.getJSONArray();
                // An empty reply also marks the link down, so a later connect() can start a fresh
                // pull.
                if (array == null || array.size() == 0) {
                    MessageManager.this.setConnected(false);
                    return;
                }
                ArrayList<DKMessage> messages = new ArrayList<>();
                ArrayList<String> msgIds = new ArrayList<>();
                // The raw cast lets the fastjson array be walked as JSON objects. An element that
                // is not an object would fail the cast.
                for (JSONObject json : (Iterable<JSONObject>) (Iterable) array) {
                    DKMessage message = json.toJavaObject(DKMessage.class);
                    message.setSendStatus(DKMessage.SendStatus.SendSucceed);
                    // A friend request the relay brought already is stored and is not raised again.
                    boolean stored = message.getType() == DKMessage.Type.NewFriend && DatabaseHelper.getInstance().findMessageByUuid(message.getUuid()) != null;
                    DatabaseHelper.getInstance().saveMessage(message);
                    messages.add(message);
                    msgIds.add(message.getOfflineId() + "");
                    // Type 7 raises the friend-apply event, 107 (request accepted) the reply event.
                    if (message.getType() == DKMessage.Type.NewFriend && !stored) {
                        EventBus.dispatchByName("DKReceivedNewFriendApplyMessage");
                    }
                    if (message.getType() == DKMessage.Type.NewFriendReply) {
                        EventBus.dispatchByName("DKReceivedNewFriendApplyReplyMessage");
                    }
                }
                // Needs connect() to have run first, because pendingMessages is only created
                // there.
                pendingMessages.addAll(messages);
                String msgIdsStr = AppUtils.join(msgIds, ",");
                JSONObject params = new JSONObject();
                params.put("msgIds", msgIdsStr);
                // The collected offline ids are sent as msgIds to /message/ack, and
                // OfflineMessageCallback receives the same id list.
                HttpClient.request("/message/ack", params, false, new OfflineMessageCallback(MessageManager.this, msgIds));
            }
        });
    }

    public void setConnected(boolean isConnected) {
        connected = isConnected;
        // The event fires on every call, even when the value does not change.
        EventBus.dispatchByName("DKUserConnectStatusChangeKey");
    }

    public void connect() {
        if (connected) {
            return;
        }
        // Setting the flag before the pull makes a second connect() during the request return at
        // once.
        setConnected(true);
        pendingMessages = new ArrayList<>();
        pullOfflineMessages();
    }

}
