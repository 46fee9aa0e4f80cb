/*
 * Carries the recharge activity through the payment-info request. AlipayPayRunnable reads this
 * activity to reach payHandler.
 */
package app.score;

import com.valbenix.norbezo.activity.property.RechargeActivity;

import d.i.a.callback.Refreshable;

public class RechargePayCallback implements Refreshable {
    public final RechargeActivity activity;

    public RechargePayCallback(RechargeActivity activity) {
        this.activity = activity;
    }
}
