/*
 * Handles a gift pick on the send screen by taking the gift from the tapped view's tag, redrawing
 * the gift list so check marks follow the selection flags, and then recomputing the total.
 */
package app.gift;

import android.view.View;

import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.model.DKGift;

public class GiftSelectListener implements View.OnClickListener {
    public final GiftSendActivity activity;

    public GiftSelectListener(GiftSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectedGift = (DKGift) v.getTag();
        activity.giftAdapter.notifyDataSetChanged();
        activity.updateTotal();
    }
}
