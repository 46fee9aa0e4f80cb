/*
 * Receives the result of launch-time setup and decides what the launch screen does next. On
 * failure it shows a network toast and stays put; on success it dispatches a DKEncryptKeyUpdate
 * event, routes onward and then checks the app version.
 */
package app.launch;

import com.valbenix.norbezo.activity.root.LaunchActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.ObjectCallback;
import app.chat.ui.Event;
import app.chat.ui.EventBus;

public final class LaunchInitCallback implements ObjectCallback {

    public final LaunchActivity activity;

    public LaunchInitCallback(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result, int status, String desc) {
        // Cleared before the status check, so it is reset on failure as well as on success.
        this.activity.updateChecked = false;
        if (status != 0) {
            ToastUtil.showToast("请检查网络");
            return;
        }
        EventBus.getInstance().dispatch(new Event("DKEncryptKeyUpdate"));
        this.activity.routeToNextPage();
        this.activity.checkAppVersion();
    }
}
