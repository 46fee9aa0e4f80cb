/*
 * Wraps a request callback so that a successful login response is applied to UserManager before
 * the wrapped callback sees it.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;

public class LoginSyncCallback extends RequestCallback {
    public final UserManager owner;
    public final RequestCallback next;
    public LoginSyncCallback(UserManager userManager, RequestCallback listener) {
        this.owner = userManager;
        this.next = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        // Success is judged from the response's own code, not the code argument. A null response
        // skips the update but is still forwarded.
        if (response != null && response.getCode() == 0) {
            owner.onLoginSuccess((JSONObject) response.getData());
        }
        next.requestCompleted(response, request, code, message);
    }
}
