/*
 * Completes a privacy-screen request shown with a HUD: status 0 logs the user out through
 * UserManager, then for every status the message becomes the HUD title and the HUD is hidden.
 */
package app.user.action;

import com.valbenix.norbezo.activity.common.PrivacyActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ResultCallback;
import chat.service.UserManager;

public class PrivacyHudCallback implements ResultCallback {
    public final ToastUtil.HudView hudView;

    public PrivacyHudCallback(PrivacyActivity activity, ToastUtil.HudView hudView) {
        this.hudView = hudView;
    }

    @Override
    public void onComplete(int statusCode, String errorMessage) {
        if (statusCode == 0)
            UserManager.getInstance().logout();
        this.hudView.setTitle(errorMessage);
        ToastUtil.setVisible(hudView, false);
    }
}
