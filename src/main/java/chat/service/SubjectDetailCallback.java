/*
 * Builds one DKSubject from a detail response and reports it twice: once right away, then again
 * after the author's user record has been fetched. A caller must expect the repeat call.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import com.alibaba.fastjson.JSONObject;

public class SubjectDetailCallback extends RequestCallback {

    public final ObjectCallback callback;

    public SubjectDetailCallback(SubjectController service, ObjectCallback completion) {
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        // Missing data is treated like an error and forwarded with the request's own code, which
        // can be 0.
        if (code != 0 || resp.getData() == null) {
            callback.onComplete(null, code, desc);
            return;
        }
        JSONObject params = (JSONObject) resp.getData();
        DKSubject subject = DKSubject.init(params);
        callback.onComplete(subject, 0, "");
        UserManager.getInstance().fetchUser(subject.getFid(), false, new UserCallback() {
            @Override
            public void onComplete(DKUser object, int code, String desc) {
                // The fetch result is not checked; the same subject object is delivered again with
                // code 0.
                callback.onComplete(subject, 0, "");
            }
        });
    }
}
