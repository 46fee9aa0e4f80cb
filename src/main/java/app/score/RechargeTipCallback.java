/*
 * Shows the server's message as the recharge screen's tip text, on the UI thread, once the request
 * succeeds.
 */
package app.score;

import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;

public class RechargeTipCallback extends RequestCallback {
    public final RechargeActivity activity;

    public RechargeTipCallback(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestCompleted(final DKResponse response, DKRequest request, final int errCode, String errMsg) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errCode == 0) {
                    // Each literal pair of backslash and n in the message becomes a real line
                    // break, so a message "a", backslash, n, "b" shows on two lines.
                    String msg = response.getMsg().replace("\\n", "\n");

                    activity.tipText.setText(msg);
                }

            }
        });
    }

}
