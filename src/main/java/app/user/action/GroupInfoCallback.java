/*
 * Reacts to a group request: on status 0 it asks the group activity to reload its group info;
 * other statuses and the returned group object are ignored.
 */
package app.user.action;

import com.valbenix.norbezo.activity.common.GroupInfoActivity;
import com.valbenix.norbezo.model.DKGroup;

import d.i.a.callback.GroupCallback;

public class GroupInfoCallback implements GroupCallback {
    public final GroupInfoActivity groupActivity;

    public GroupInfoCallback(GroupInfoActivity activity) {
        this.groupActivity = activity;
    }

    @Override
    public void onComplete(DKGroup group, int statusCode, String errorMessage) {
        if (statusCode == 0)
            groupActivity.loadGroupInfo();
    }
}
