/*
 * Reacts to a pay-info response by starting an AlipayPayRunnable on a new thread. The runnable
 * gets the order info from the response, or null when the code is negative. A positive code only
 * shows the message as a toast.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import app.score.AlipayPayRunnable;
import app.score.RechargePayCallback;
import d.i.a.callback.Refreshable;
import d.i.a.callback.RequestCallback;

public class PayInfoCallback extends RequestCallback {
    public final Refreshable listener;

    public PayInfoCallback(LabelCatalog labelCatalog, Refreshable listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        if (code == 0) {
            String orderInfo = response.getJSONData().getString("orderInfo");
            // The listener must be a RechargePayCallback, since both branches cast it and any
            // other Refreshable would throw ClassCastException.
            RechargePayCallback payCallback = (RechargePayCallback) listener;
            if (code > 0) {
                ToastUtil.showToast(message);
            } else {
                new Thread(new AlipayPayRunnable(payCallback, orderInfo)).start();
            }
        } else {
            RechargePayCallback payCallback = (RechargePayCallback) listener;
            if (code > 0) {
                ToastUtil.showToast(message);
            } else {
                new Thread(new AlipayPayRunnable(payCallback, null)).start();
            }
        }
    }
}
