/*
 * Receives a user fetch result and shows that user's coin count in the recharge screen's
 * coinsText.
 */
package app.score;

import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.UserCallback;

public class CoinsUpdateListener implements UserCallback {

    public final RechargeActivity activity;

    public CoinsUpdateListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final DKUser user, int errCode, String errMsg) {

        // The update is posted to the UI thread because the callback may arrive on another thread.
        // A user without property data leaves the text unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (user.fetchProperty() != null) {
                    activity.coinsText.setText(new StringBuilder("").append(user.fetchProperty().getCoins()).toString());
                }
            }
        });

    }
}
