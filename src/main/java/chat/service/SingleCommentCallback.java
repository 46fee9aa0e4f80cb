/*
 * Turns a single-comment response into one DKComment. Errors pass straight through. Otherwise the
 * data object is wrapped in a one-item list, and loadCommentDetails converts it and fetches the
 * users it names. The first comment is then delivered with code 0 and "ss".
 */
package chat.service;

import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleCommentCallback extends RequestCallback {

    public final ObjectCallback callback;
    public final SubjectController service;

    public SingleCommentCallback(SubjectController service, ObjectCallback completion) {
        this.service = service;
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        if (code != 0) {
            callback.onComplete(null, code, desc);
            return;
        }
        // A null data value gives an empty list, which is reported below as "no data".
        List<JSONObject> data = resp.getData() == null ? new ArrayList<JSONObject>() : Arrays.asList((JSONObject) resp.getData());
        // The inner code and desc shadow the request's. loadCommentDetails always reports code 0,
        // so only the list size decides which answer is sent.
        service.loadCommentDetails(data, new ObjectCallback() {
            @Override
            public void onComplete(Object object, int code, String desc) {
                // The object is the List<DKComment> that loadCommentDetails builds, cast back
                // without a check.
                List<DKComment> items = (List<DKComment>) object;
                if (items.size() > 0) {
                    callback.onComplete(items.get(0), 0, "ss");
                } else {
                    callback.onComplete(null, 1, "no data");
                }
            }
        });
    }
}
