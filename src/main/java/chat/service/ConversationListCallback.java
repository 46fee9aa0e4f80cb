/*
 * Handles the server's conversation list. It clears the manager's loading flag, converts the JSON
 * array into DKConversation objects and hands them to ConversationManager.syncConversations, which
 * stores them and signals the Action.
 */
package chat.service;

import d.i.a.callback.Action;
import d.i.a.callback.RequestCallback;
import com.valbenix.norbezo.model.DKConversation;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class ConversationListCallback extends RequestCallback {
    public final ConversationManager manager;
    public final Action callback;

    public ConversationListCallback(ConversationManager manager, Action callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errorCode, String msg) {
        // The flag is cleared before any check, so it resets even when the array is missing or the
        // code reports an error.
        manager.loading = false;
        JSONArray jsonArray = response.getJSONArray();
        if (jsonArray == null)
            return;
        if (errorCode > 0) {
            return;
        }
        List<DKConversation> convs = jsonArray.toJavaList(DKConversation.class);
        // A missing array or a positive error code returns before this call, so in those cases the
        // Action is never run.
        manager.syncConversations(convs, callback);
    }
}
