/*
 * Sets up the gift log screen: it creates and attaches the log adapter, shows the current user's
 * charm from their property data as text, and ends both the pull-to-refresh and load-more states
 * of the refresh layout.
 */
package app.gift;

import com.valbenix.norbezo.activity.gift.GiftLogActivity;
import com.valbenix.norbezo.model.DKUser;

import chat.service.UserManager;

public class GiftLogInitializer implements Runnable {
    public final GiftLogActivity activity;

    public GiftLogInitializer(GiftLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.logAdapter = activity.new LogAdapter();
        activity.logRecycler.setAdapter(activity.logAdapter);

        DKUser user = UserManager.getInstance().getCurrentUser();
        activity.charmText.setText(user.fetchProperty().getCharm() + "");

        activity.refreshLayout.finishRefresh();
        activity.refreshLayout.finishLoadMore();
    }
}
