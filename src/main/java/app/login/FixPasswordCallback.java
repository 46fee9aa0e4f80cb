/*
 * Handles the password-change reply on the UI thread. The server message is shown as a toast
 * whatever the outcome, and the screen closes only when errno is zero, so after an error the user
 * stays on the screen to retry.
 */
package app.login;

import com.valbenix.norbezo.activity.login.FixPasswordActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;

public class FixPasswordCallback extends RequestCallback {
    public final FixPasswordActivity activity;

    public FixPasswordCallback(FixPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request,int errno,  String errmsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(errmsg);

                if (errno == 0){//success
                    activity.finish();
                }
            }
        });
    }
}
