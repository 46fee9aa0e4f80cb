package app.gift;

import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.model.DKUser;

/**
 * Rewrites the coin text from the given user, so the shown count is only as fresh as that user's
 * property data.
 */
public class CoinsTextUpdater implements Runnable {
    public final GiftSendActivity activity;
    public final DKUser user;

    public CoinsTextUpdater(GiftSendActivity activity, DKUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void run() {
        activity.coinsText.setText(new StringBuilder("我的神秘币 ").
                append(user.fetchProperty().getCoins()).toString());
    }
}
