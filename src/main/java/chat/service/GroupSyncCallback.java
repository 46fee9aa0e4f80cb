/*
 * Saves the groups from a successful group request into the local database, then reports code 0 to
 * a ResultCallback. On failure the request's code and description are forwarded untouched.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;
import com.alibaba.fastjson.JSONArray;

public class GroupSyncCallback extends RequestCallback {

    public final ResultCallback callback;

    public GroupSyncCallback(GroupManager groupManager, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        // The saved group list is discarded; only the status reaches the caller.
        if (resp.getCode() == 0) {
            JSONArray data = (JSONArray) resp.getData();
            GroupManager.saveGroups(data);
            callback.onComplete(0, "ss");
        } else {
            callback.onComplete(code, desc);
        }
    }
}
