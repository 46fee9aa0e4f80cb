/*
 * Handles a request whose data is a JSON array of user objects. Missing data gives the caller an
 * empty array. Otherwise the id of each entry is collected and the users are fetched through
 * UserManager, and only after that fetch completes is the original array passed on.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserListCallback;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdminUsersCallback extends RequestCallback {

    public final ObjectCallback callback;

    public AdminUsersCallback(AdminManager manager, ObjectCallback callback) {

        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        // Passes the request's own code and message along, even when the array is empty.
        if (response == null || response.getData() == null) {
            callback.onComplete(new JSONArray(), code, msg);
        } else {
            final JSONArray array = (JSONArray) response.getData();
            final ArrayList<Long> userIds = new ArrayList<>();
            // Each element is cast to JSONObject, so an element that is not an object throws here.
            for (final JSONObject item : (Iterable<JSONObject>) (Iterable) array) {
                userIds.add(item.getLongValue("id"));
            }

            // The fetched users are not passed on; the caller receives the raw array with the
            // fetch's code and message, not the request's.
            UserManager.getInstance().fetchUsers(userIds, false, new UserListCallback() {
                @Override
                public void onComplete(List<DKUser> users, int code, String msg) {
                    callback.onComplete(array, code, msg);
                }
            });
        }
    }
}
