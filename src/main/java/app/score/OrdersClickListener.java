/*
 * Opens the user's order list screen through ActivityNavigator when tapped on the recharge screen.
 */
package app.score;

import android.view.View;

import com.valbenix.norbezo.activity.mine.UserOrdersActivity;
import com.valbenix.norbezo.activity.property.RechargeActivity;

import chat.service.ActivityNavigator;
import chat.service.UserManager;

public final class OrdersClickListener implements View.OnClickListener {
    public final RechargeActivity activity;

    @Override
    public final void onClick(View it) {
        UserManager.getInstance().getUserId();

        ActivityNavigator.getInstance().startActivity(UserOrdersActivity.class, 0, null, false);
    }

    public OrdersClickListener(RechargeActivity activity) {
        this.activity = activity;
    }
}
