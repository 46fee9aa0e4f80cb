/*
 * Handles the set-password reply on the UI thread. The server message always appears as a toast,
 * and only errno zero finishes the activity, so after a failure the form stays open and the input
 * can be corrected.
 */
package app.login;

import com.valbenix.norbezo.activity.login.FixPasswordActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;

public class SetPasswordCallback extends RequestCallback {
    public final FixPasswordActivity activity;

    public SetPasswordCallback(FixPasswordActivity activity) {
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
