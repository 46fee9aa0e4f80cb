/*
 * Loads relations either from the local database or from the server. On the server path,
 * RelationCallback stores each returned relation, reports the list, and has UserManager refresh
 * the related users. When that refresh finishes, it reports the same list a second time.
 * fetchUserSearchResult sends a keyword search whose user is saved and returned on the main thread
 * by UserFetchCallback.
 */
package chat.service;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import d.i.a.callback.UserListCallback;
import com.valbenix.norbezo.model.DKRelation;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RelationManager {
    public static RelationManager instance;

    public static RelationManager getInstance() {
        if (instance == null) {
            instance = new RelationManager();
        }
        return instance;
    }

    public void fetchRelations(int filter, boolean fromServer, ObjectCallback callback) {
        // The local path answers synchronously on the calling thread with code 0 and a fixed
        // message, and filter is not used.
        if (!fromServer) {
            List<DKRelation> local = DatabaseHelper.getInstance().findRelations();
            callback.onComplete(local, 0, "ss");
            return;
        }

        JSONObject params = new JSONObject();
        params.put("type", filter);
        // filter is sent as the type parameter; onMainThread is false, so results arrive off the
        // main thread.
        HttpClient.request("relation/gets", params, false, new RelationCallback(this, callback));
    }

    /**
     * Looks a user up by the ID typed in the add-friend search; the found user is saved and reported.
     */
    public void fetchUserSearchResult(String keyword, UserCallback callback) {
        JSONObject params = new JSONObject();
        params.put("keyword", keyword);
        HttpClient.request("user/search", params, true, new UserFetchCallback(this, callback));
    }

    public static class RelationCallback extends RequestCallback {
        public final ObjectCallback callback;

        public RelationCallback(RelationManager manager, ObjectCallback callback) {
            this.callback = callback;
        }

        @Override
        public void requestCompleted(DKResponse response, DKRequest request, int errorCode, String message) {
            // On error the callback gets a null list, and the database is left as it was.
            if (errorCode != 0) {
                callback.onComplete(null, errorCode, message);
                return;
            }
            JSONArray jsonArray = response.getJSONArray();
            DatabaseHelper.getInstance().deleteWhere(DKRelation.class, "");

            List<Long> userIds = new ArrayList<>();
            List<DKRelation> relations = new ArrayList<>();

            for (Object item : jsonArray) {
                JSONObject json = (JSONObject) item;
                // Each relation's tid is collected so that all related users can be fetched in one
                // call after the loop; fetchUsers removes duplicates later.
                long tid = json.getLongValue("tid");
                userIds.add(tid);

                DKRelation rel = json.toJavaObject(DKRelation.class);
                // The write is matched by the relation's idx, so a relation already stored under
                // that idx is updated.
                long res = DatabaseHelper.getInstance().insertOrUpdate(rel,
                        String.format("where idx = %d", rel.getIdx()));
                if (res < 0) {
                    res = -1;
                } else if (res == 0) {
                    res = 0;
                } else {
                    res = 1;
                }

                relations.add(rel);
            }

            // the cached relations are reported first, then again once the users are loaded
            callback.onComplete(relations, errorCode, message);

            UserManager users = UserManager.getInstance();
            // update is true, so every nonzero listed user is requested from the server even if
            // cached; fetchUsers also deduplicates userIds in place.
            users.fetchUsers(userIds, true, new RelationListAdapter(this, relations));
        }

        public static class RelationListAdapter implements UserListCallback {
            public final List list;
            public final RelationCallback outer;

            public RelationListAdapter(RelationCallback outer, List list) {
                this.outer = outer;
                this.list = list;
            }

            @Override
            public void onComplete(List<DKUser> users, int code, String message) {
                // This second report reuses the same relations list, but carries the user fetch's
                // code and message rather than the relation request's; the fetched users
                // themselves are ignored.
                outer.callback.onComplete(list, code, message);
            }
        }
    }
}
