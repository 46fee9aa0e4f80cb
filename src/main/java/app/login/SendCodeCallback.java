/*
 * Handles the send-code reply by always showing the server message as the HUD title before the HUD
 * is dismissed.
 */
package app.login;

import com.valbenix.norbezo.activity.login.FixPasswordActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;

public class SendCodeCallback extends RequestCallback {
    public final FixPasswordActivity activity;
    public final ToastUtil.HudView hudView;

    public SendCodeCallback(FixPasswordActivity activity, ToastUtil.HudView hudView) {
        this.activity = activity;
        this.hudView = hudView;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int errno, String errmsg) {
        hudView.setTitle(errmsg);
        // On a positive errno the countdown timer is cancelled and the button restored, so the
        // user can ask for a code again. On success the running countdown is left to finish.
        if (errno > 0){
            activity.sendCodeButton.setClickable(true);
            activity.sendCodeButton.setText("获取验证码");
            activity.countdownTimer.cancel();
        }
        hudView.dismiss(true);
    }
}
