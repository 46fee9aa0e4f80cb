/*
 * Receives a fetched group and shows its name as the chat title, storing it in the activity's
 * targetName as well.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.model.DKGroup;

import d.i.a.callback.GroupCallback;

public class GroupTitleListener implements GroupCallback {

    public final ChatActivity activity;

    public GroupTitleListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onComplete(DKGroup fetched, int status, String error) {
        // The update is posted to the UI thread so the callback can arrive on any thread. Status
        // and error are not checked, and a null group leaves the title unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fetched != null) {
                    activity.targetName = fetched.getName();
                    activity.navigationBar.setTitle(activity.targetName);
                }
            }
        });
    }
}
