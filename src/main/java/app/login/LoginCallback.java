/*
 * Handles the login reply on the UI thread by re-enabling the login button in every case and
 * dismissing the progress HUD.
 */
package app.login;

import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;

public class LoginCallback extends RequestCallback {
    public final LoginActivity activity;
    public final ToastUtil.HudView hudView;

    public LoginCallback(LoginActivity activity, ToastUtil.HudView hudView) {
        this.activity = activity;
        this.hudView = hudView;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errno, String errmsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loginButton.setEnabled(true);

                // Only a positive errno counts as a failure and puts the message in the HUD title.
                // Zero, or a negative value such as -1, takes the success branch and closes the
                // screen.
                if (errno > 0) { //failed.
                    hudView.setTitle(errmsg);
                    hudView.dismiss(true);
                } else {
                    hudView.dismiss(true);
                    activity.finish();
                }
            }
        });
    }
}
