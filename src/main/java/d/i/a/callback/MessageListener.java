/*
 * Listener for chat message events: the response and receipt to a sent message, new incoming
 * messages, updates and sent notices.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKResponse;

public interface MessageListener {
    /**
     * 响应
     */
    void onResponse(DKMessage message, DKMessage receipt, DKResponse response);

    void onNewMessage(DKMessage message);
    void onMessageUpdate(DKMessage message);
    void onMessageSent(DKMessage message);
}
