/*
 * Handles the registration reply the same way as the login reply: on the UI thread it re-enables
 * the login button and dismisses the progress HUD.
 */
package app.login;

import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;

public class RegisterCallback extends RequestCallback {
    public final LoginActivity activity;
    public final ToastUtil.HudView hudView;

    public RegisterCallback(LoginActivity activity, ToastUtil.HudView hudView) {
        this.activity = activity;
        this.hudView = hudView;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errno, String errmsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loginButton.setEnabled(true);

                // A positive errno keeps the screen open and shows the server message as the HUD
                // title. Any other value, including a negative one, finishes the activity.
                if (errno > 0) {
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
