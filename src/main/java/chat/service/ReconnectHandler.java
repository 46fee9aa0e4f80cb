/*
 * Handles the reply to a reconnect message for UserManager. It clears the reconnecting flag, then
 * either forces a new login, retries later or announces success through EventBus. Only onResponse
 * acts; the other listener hooks are empty.
 */
package chat.service;

import app.chat.ui.EventBus;
import app.chat.ui.MainHandler;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.MessageListener;

public class ReconnectHandler implements MessageListener {
    public final UserManager userManager;

    public ReconnectHandler(UserManager manager) {
        this.userManager = manager;
    }

    @Override
    public void onMessageUpdate(DKMessage message) {
    }

    /**
     * 接收到响应
     */
    @Override
    public void onResponse(DKMessage message, DKMessage reply, DKResponse response) {
        // Responses to other message types are ignored, while a null message is still processed.
        if (message != null && message.getType() != DKMessage.Type.Reconnect) {
            return;
        }

        this.userManager.reconnecting = false;
        // These are the codes ServerError names as login error, login expired, not logged in and
        // banned; each one ends reconnecting and asks the user to log in.
        if (response.getCode() == 1008 || response.getCode() == 1007 ||
                response.getCode() == 1001 || response.getCode() == 1011) { // re login
            base.util.ViewUtil.getEditor().putString("dk_chat_acccccccc", "").commit();
            EventBus.dispatchByName("DKUserNeedLoginKey");

            // The heartbeat timer is cancelled and cleared once login is required.
            if (this.userManager.heartbeatTimer != null) {
                this.userManager.heartbeatTimer.cancel();
                this.userManager.heartbeatTimer = null;
            }

            return;
        }

        // Any other positive code retries reconnect after 3000 ms on the main handler; code 0 or
        // below falls through to the success event.
        if (response.getCode() > 0) { // error
            response.getMsg();
            MainHandler.instance.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userManager.reconnect();
                }
            }, 1000 * 3);
            return;
        }

        EventBus.dispatchByName("DKUserReconnectedKey");
    }

    @Override
    public void onNewMessage(DKMessage message) {
    }

    @Override
    public void onMessageSent(DKMessage message) {
    }
}
