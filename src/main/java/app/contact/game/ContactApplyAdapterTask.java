/*
 * Meant for the UI thread: builds a fresh inner adapter on the given apply activity and attaches
 * it to that activity's recycler view, replacing whatever adapter was set before.
 */
package app.contact.game;

import com.valbenix.norbezo.activity.contact.ContactApplyActivity;

public class ContactApplyAdapterTask implements Runnable {
    public final ContactApplyActivity activity;

    public ContactApplyAdapterTask(ContactApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter = activity.new ContactApplyAdapter();
        activity.recyclerView.setAdapter(activity.adapter);
    }
}
