/*
 * Receives the reply to the friend-apply list request, stores the response's JSON array on the
 * activity, and hands adapter creation to the UI thread through ContactApplyAdapterTask.
 */
package app.contact.game;

import base.util.ViewUtil;

import com.valbenix.norbezo.activity.contact.ContactApplyActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;

public class ContactApplyRequestCallback extends RequestCallback {
    public final ContactApplyActivity activity;

    public ContactApplyRequestCallback(ContactApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int statusCode, String errorMessage) {
        this.activity.requestList = response.getJSONArray();
        this.activity.runOnUiThread(new ContactApplyAdapterTask(this.activity));
        // Loading the apply list clears the unread new-friend counter that ContactListFragment
        // raises and shows as the tab badge.
        ViewUtil.getEditor().putLong("DKUnreadNewFriendNumber", 0L).commit();
    }
}
