/*
 * Pages through offline messages for a MessageManager, deciding after each batch whether to fetch
 * again or finish.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import app.chat.ui.Event;
import app.chat.ui.EventBus;

import java.util.List;

public class OfflineMessageCallback extends RequestCallback {

    public final List msgIds;
    public final MessageManager owner;

    public OfflineMessageCallback(MessageManager owner, List msgIds) {
        this.owner = owner;
        this.msgIds = msgIds;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        // A batch of fewer than 100 ids counts as the last one: e.g. 37 ids broadcasts
        // pendingMessages and calls setConnected(false), while 100 ids pulls again.
        if (msgIds.size() < 100) {
            final Event event = new Event("DKReceivedOffLineMessages", owner.pendingMessages);
            EventBus.getInstance().dispatch(event);

            owner.setConnected(false);
        } else {
            owner.pullOfflineMessages();
        }
    }
}
