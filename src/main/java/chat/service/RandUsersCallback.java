/*
 * Converts a random-users response into DKUserInfo objects, saving each one to the local database
 * before returning the list.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUserInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class RandUsersCallback extends RequestCallback {
    public final ObjectCallback listener;
    public RandUsersCallback(LabelCatalog labelCatalog, ObjectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        List<DKUserInfo> users = new ArrayList<>();
        // Success needs a non-null response whose own code is 0. Otherwise the listener still gets
        // an empty list, along with the code and msg arguments.
        if (response != null && response.getCode() == 0) {
            JSONArray userArray = (JSONArray) response.getData();
            for (Object item : userArray) {
                JSONObject json = (JSONObject) item;
                DKUserInfo user = json.toJavaObject(DKUserInfo.class);
                // Insert-or-update is keyed on idx, so a user already stored is overwritten; for
                // example, idx 42 yields the clause where idx = 42.
                DatabaseHelper.getInstance().insertOrUpdate(user, String.format("where idx = %d", user.getIdx()));
                users.add(user);
            }
        }
        listener.onComplete(users, code, msg);
    }
}
