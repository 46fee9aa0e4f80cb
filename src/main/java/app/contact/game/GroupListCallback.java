/*
 * When the request finishes with code 0, reloads the groups for GroupListActivity.type from the
 * database on the calling thread and posts a GroupListUpdater to the UI thread. Any other code
 * leaves the screen unchanged.
 */
package app.contact.game;

import com.valbenix.norbezo.activity.contact.GroupListActivity;

import d.i.a.callback.ResultCallback;
import chat.service.DatabaseHelper;

public class GroupListCallback implements ResultCallback {

    public final GroupListActivity activity;

    public GroupListCallback(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int code, String msg) {
        if (code == 0) {
            this.activity.groups = DatabaseHelper.getInstance().findGroups(GroupListActivity.type);
            this.activity.runOnUiThread(new GroupListUpdater(this.activity));
        }
    }
}
