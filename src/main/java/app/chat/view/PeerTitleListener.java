/*
 * Refreshes a one-to-one chat's title after a user fetch completes with status 0, using the
 * nickname UserManager holds for the chat target.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.UserCallback;
import chat.service.UserManager;

public class PeerTitleListener implements UserCallback {
    public final ChatActivity activity;

    public PeerTitleListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onComplete(DKUser fetched, int status, String error) {
        if (status != 0) {
            return;
        }

        // The title comes from the UserManager entry for the static ChatActivity.targetId, not
        // from the callback argument. If there is no entry, the title is not changed.
        final DKUser peer = UserManager.getInstance().getUser(ChatActivity.targetId);
        if (peer == null) {
            return;
        }

        // update ui
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update chat title view
                activity.targetName = peer.getInfo().getNickName();
                activity.navigationBar.setTitle(activity.targetName);
            }
        });
    }
}
