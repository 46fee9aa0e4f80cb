/*
 * Runs on the UI thread to build a new inner GroupAdapter of the activity and attach it to its
 * recycler view in place of the previous one.
 */
package app.contact.game;

import com.valbenix.norbezo.activity.contact.GroupListActivity;

public class GroupListUpdater implements Runnable {

    public final GroupListActivity activity;

    public GroupListUpdater(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter = this.activity.new GroupAdapter();
        this.activity.recyclerView.setAdapter(this.activity.adapter);
    }
}
