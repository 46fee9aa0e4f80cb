package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserListCallback;
import d.a.a.b_2;
import d.a.a.e_2;

import java.util.ArrayList;
import java.util.List;

public class UserInfoCallback extends RequestCallback {

    public final ObjectCallback callback;

    public UserInfoCallback(InstanceHolder holder, ObjectCallback callback) {

        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        if (response == null || response.getData() == null) {

        } else {
            final b_2 array = (b_2) response.getData();
            final ArrayList<Long> userIds = new ArrayList<>();
            for (final e_2 ob : (Iterable<e_2>) (Iterable) array) {
                userIds.add(ob.o("id"));
            }

            UserManager.getInstance().fetchUsers(userIds, false, new UserListCallback() {
                @Override
                public void onComplete(List<DKUser> users, int code, String msg) {
                    callback.onComplete(array, code, msg);
                }
            });
        }
    }
}
