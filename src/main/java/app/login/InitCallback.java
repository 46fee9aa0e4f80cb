/*
 * Enables the login button and swaps in its active background once initialization reports errno
 * zero. On any other errno nothing changes, so the button keeps whatever state the activity gave
 * it.
 */
package app.login;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.login.LoginActivity;

import d.i.a.callback.ObjectCallback;

public class InitCallback implements ObjectCallback {
    public final LoginActivity activity;

    public InitCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object data, int errno, String errmsg) {
        if (errno == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loginButton.setEnabled(true);
                    activity.loginButton.setBackground(activity.getResources().getDrawable(R.drawable.bt_go));
                }
            });
        }
    }
}
