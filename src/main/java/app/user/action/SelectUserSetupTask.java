/*
 * Meant for the UI thread: creates the select-user activity's inner UserAdapter, attaches it to
 * the user list, and gives that list a LinearLayoutManager bound to the activity.
 */
package app.user.action;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenix.norbezo.activity.common.SelectUserActivity;

public class SelectUserSetupTask implements Runnable {
    public final SelectUserActivity activity;

    public SelectUserSetupTask(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter = this.activity.new UserAdapter();
        this.activity.userList.setAdapter(this.activity.adapter);
        this.activity.userList.setLayoutManager(new LinearLayoutManager(this.activity));
    }
}
