/*
 * Sends the delete, praise and add-comment requests for subjects. Each forwards only the request's
 * code and description, with a null result. Two loaders turn raw comment or subject JSON into
 * model objects and call back after UserManager has fetched the users those objects name.
 * loadedIds, lastIdx and loadMode form shared paging state that SubjectPageCallback reads and
 * updates while pages load.
 */
package chat.service;

import com.valbenix.norbezo.model.DKComment;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserListCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SubjectController {

    public static SubjectController instance;

    /**
     * Subject idx values collected across pages while loadMode is 1. Nothing here clears the list.
     */
    public List<Long> loadedIds = new ArrayList<>();
    /**
     * idx of the last subject on the most recent first page, written by SubjectPageCallback.
     */
    public long lastIdx;
    public long loadMode;

    public static SubjectController getInstance() {
        if (instance == null) {
            instance = new SubjectController();
        }
        return instance;
    }

    /**
     * admin is sent as given, alongside the comment idx.
     */
    public void deleteComment(long commentId, int admin, ObjectCallback callback) {
        JSONObject params = new JSONObject();
        params.put("idx", commentId);
        params.put("admin", admin);
        HttpClient.request("subject/comment/delete", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
                callback.onComplete(null, code, desc);
            }
        });
    }

    public void praiseComment(long commentId, ObjectCallback callback) {
        JSONObject params = new JSONObject();
        params.put("idx", commentId);
        HttpClient.request("subject/comment/praise", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
                callback.onComplete(null, code, desc);
            }
        });
    }

    public void loadCommentDetails(List<JSONObject> items, ObjectCallback callback) {
        // A null list returns without calling back, so the caller gets no reply in that case.
        if (items == null) return;
        List<Long> fids = new ArrayList<>();
        List<DKComment> comments = new ArrayList<>();
        for (JSONObject item : items) {
            DKComment comment = item.toJavaObject(DKComment.class);
            comments.add(comment);
            fids.add(comment.getFid());
            // Each comment adds both its fid and its assigner to the user fetch, so one comment
            // asks for two users.
            fids.add(comment.getAssigner());
        }
        UserManager.getInstance().fetchUsers(fids, false, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> result, int code, String desc) {
                // Runs after the user fetch whatever its code, always with code 0 and the comments
                // built above.
                callback.onComplete(comments, 0, "ss");
            }
        });
    }

    public void loadSubjectDetails(List<JSONObject> items, ObjectCallback callback) {
        List<DKSubject> subjects = new ArrayList<>();
        if (items == null) {
            // A null list still answers, with an empty list and code 0.
            callback.onComplete(subjects, 0, "null");
            return;
        }
        List<Long> fids = new ArrayList<>();
        for (JSONObject item : items) {
            // Only the author fid of each subject is gathered for the user fetch.
            DKSubject subject = DKSubject.init(item);
            fids.add(subject.getFid());
            subjects.add(subject);
        }
        // Delivered once, after the user fetch: the list screens append each delivery.
        UserManager.getInstance().fetchUsers(fids, false, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> result, int code, String desc) {
                callback.onComplete(subjects, 0, "");
            }
        });
    }

    public void addComment(long subjectId, String content, long replyId, String assigner, ObjectCallback callback) {
        // A null assigner is sent as an empty string.
        if (assigner == null) assigner = "";
        JSONObject params = new JSONObject();
        params.put("pid", subjectId);
        params.put("content", content);
        params.put("rid", replyId);
        params.put("assigner", assigner);
        HttpClient.request("subject/comment", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
                callback.onComplete(null, code, desc);
            }
        });
    }

}
