package norbezo.admin;

import com.valbenix.norbezo.activity.admin.AdminListActivity;
import com.valbenix.norbezo.model.DKUser;

import d.a.a.b_2;
import d.a.a.e_2;
import d.i.a.callback.ObjectCallback;
import chat.service.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the admin list from a server array of objects, each carrying an "id", and installs it on
 * the activity's recycler view.
 */
public class AdminListCallback implements ObjectCallback {

    public final AdminListActivity activity;
    public AdminListCallback(AdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object object, int i, String s) {
        b_2 array = (b_2) object;
        final List<DKUser> users = new ArrayList<>();

        for(e_2 params : (Iterable<e_2>) (Iterable) array) {
            long idx = params.o("id");
            DKUser user = UserManager.getInstance().getUser(idx);
            users.add(user);
        }
        // The adapter inserts three placeholder rows into this list, so users must stay a mutable
        // list.
        activity.adminAdapter = new AdminAdapter(users);
        // The callback may arrive off the main thread, so the adapter is attached on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recyclerView.setAdapter(activity.adminAdapter);
            }
        });

    }
}
