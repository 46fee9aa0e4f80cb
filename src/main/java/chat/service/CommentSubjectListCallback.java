/*
 * Handles a subject-list response. A failure is forwarded with its code and description. On code
 * 0, SubjectController builds DKSubject objects and reports them after their authors are fetched.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Same handling as MineSubjectListCallback; success is delivered through loadSubjectDetails.
 */
public class CommentSubjectListCallback extends RequestCallback {

    public final ObjectCallback callback;
    public final SubjectController service;

    public CommentSubjectListCallback(SubjectController service, ObjectCallback completion) {
        this.service = service;
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        if (code != 0) {
            callback.onComplete(null, code, desc);
            return;
        }
        // The data is cast to a JSON list without a check. A null data value still reaches
        // loadSubjectDetails, which answers with an empty list and code 0.
        List<JSONObject> data = (List<JSONObject>) resp.getData();
        service.loadSubjectDetails(data, callback);
    }
}
