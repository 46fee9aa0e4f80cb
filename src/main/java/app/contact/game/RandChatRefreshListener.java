/*
 * Click handler for the random-chat refresh button: below three picks it only shows a toast,
 * otherwise it stops the activity's poll timer and calls checkFirstOpen to start over.
 */
package app.contact.game;

import android.view.View;

import com.valbenix.norbezo.activity.contact.RandChatActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import java.util.Timer;

public final class RandChatRefreshListener implements View.OnClickListener {
    public final RandChatActivity activity;
    public RandChatRefreshListener(RandChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Refreshing is refused until the user has used 3 chances, tracked by the activity's
        // pickCount.
        RandChatActivity activity = this.activity;
        if (activity.pickCount < 3) {
            ToastUtil.showToast("请用完3次机会后再刷新");
        } else {
            // The timer is cancelled and cleared first so the earlier schedule cannot fire after
            // the restart; a null field means no timer is running.
            Timer timer = activity.pollTimer;
            if (timer != null) {
                timer.cancel();
                activity.pollTimer = null;
            }
            activity.checkFirstOpen();
        }
    }
}
