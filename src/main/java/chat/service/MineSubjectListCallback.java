/*
 * Forwards a failed subject-list request with its code and description. On code 0,
 * SubjectController builds DKSubject objects from the data and reports them once their authors are
 * fetched.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * On success hands the raw list to loadSubjectDetails.
 */
public class MineSubjectListCallback extends RequestCallback {

    public final ObjectCallback callback;
    public final SubjectController service;

    public MineSubjectListCallback(SubjectController service, ObjectCallback completion) {
        this.service = service;
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        if (code != 0) {
            callback.onComplete(null, code, desc);
            return;
        }
        // Unchecked cast of the data. A null value yields an empty list with code 0 from
        // loadSubjectDetails.
        List<JSONObject> data = (List<JSONObject>) resp.getData();
        service.loadSubjectDetails(data, callback);
    }
}
