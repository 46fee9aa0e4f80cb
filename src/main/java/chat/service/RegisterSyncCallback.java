/*
 * Wraps the callback for a registration request so that a successful result logs the user in
 * through UserManager's login handler.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;

/**
 * Same as LoginSyncCallback: login data is applied first, then the callback is forwarded on
 * every outcome.
 */
public class RegisterSyncCallback extends RequestCallback {
    public final UserManager owner;
    public final RequestCallback next;
    public RegisterSyncCallback(UserManager userManager, RequestCallback listener) {
        this.owner = userManager;
        this.next = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        // Success comes from the response's own code, not the code argument, and the data must be
        // a JSONObject. A null response is forwarded untouched.
        if (response != null && response.getCode() == 0) {
            owner.onLoginSuccess((JSONObject) response.getData());
        }
        next.requestCompleted(response, request, code, message);
    }
}
