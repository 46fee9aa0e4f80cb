/*
 * Converts one page of subjects from a response, updates the paging state held in
 * SubjectController and reports the page once its authors have been fetched. An error code or
 * missing data forwards the request's code and description with a null result.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserListCallback;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SubjectPageCallback extends RequestCallback {

    public final ObjectCallback callback;
    public final int pageIndex;
    public final SubjectController service;

    public SubjectPageCallback(SubjectController service, ObjectCallback completion, int pageIndex) {
        this.service = service;
        this.callback = completion;
        this.pageIndex = pageIndex;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        if (code != 0 || resp.getData() == null) {
            callback.onComplete(null, code, desc);
            return;
        }
        JSONArray data = (JSONArray) resp.getData();
        List<DKSubject> subjectList = new ArrayList<>();
        List<Long> fids = new ArrayList<>();
        for (JSONObject json : (Iterable<JSONObject>) (Iterable) data) {
            DKSubject subject = DKSubject.init(json);
            // In loadMode 1 every subject idx is appended to loadedIds, page after page,
            // duplicates included.
            if (service.loadMode == 1) {
                service.loadedIds.add(subject.getIdx());
            }
            fids.add(subject.getFid());
            subjectList.add(subject);
        }
        // Only the first page (pageIndex 0) sets lastIdx, to the idx of its last item: subjects
        // with idx 30, 29, 28 give 28. An empty page or any later page leaves it as it was.
        if (subjectList.size() > 0 && pageIndex == 0) {
            service.lastIdx = subjectList.get(subjectList.size() - 1).getIdx();
        }
        UserManager.getInstance().fetchUsers(fids, false, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> result, int code, String desc) {
                // Delivered with code 0 whatever the user fetch returned.
                callback.onComplete(subjectList, 0, "");
            }
        });
    }
}
