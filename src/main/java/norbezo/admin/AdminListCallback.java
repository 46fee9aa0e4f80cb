/*
 * Turns the admin-list response into DKUser rows and shows them in the activity's list. Each
 * entry's id is looked up in UserManager; the adapter is built on the calling thread and attached
 * on the UI thread, where Android requires view changes.
 */
package norbezo.admin;

import com.valbenix.norbezo.activity.admin.AdminListActivity;
import com.valbenix.norbezo.model.DKUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.ObjectCallback;
import chat.service.UserManager;

import java.util.ArrayList;
import java.util.List;

public class AdminListCallback implements ObjectCallback {

    public final AdminListActivity activity;
    public AdminListCallback(AdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object object, int code, String msg) {
        JSONArray array = (JSONArray) object;
        final List<DKUser> users = new ArrayList<>();

        // The response is taken as a JSON array whose elements are JSON objects; the double cast
        // lets the for-each loop see it that way.
        for(JSONObject admin : (Iterable<JSONObject>) (Iterable) array) {
            long idx = admin.getLongValue("id");
            DKUser user = UserManager.getInstance().getUser(idx);
            // An admin whose user could not be loaded has no row to show.
            if (user != null) {
                users.add(user);
            }
        }
        // The adapter is stored on the activity before the posted runnable reads it back from
        // there.
        activity.adminAdapter = new AdminAdapter(users);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recyclerView.setAdapter(activity.adminAdapter);
            }
        });

    }
}
