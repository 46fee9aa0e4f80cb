/*
 * Cleans up after one floating broadcast finishes its scroll. The view leaves the window manager
 * it was added to, and its message leaves the shared queue in FloatPopManager. If the queue is
 * then empty, the timer is stopped.
 */
package chat.service;

import android.animation.Animator;
import android.view.WindowManager;

import com.valbenix.norbezo.activity.common.DKFloatPopView;

import com.alibaba.fastjson.JSONObject;

public class FloatPopAnimatorListener implements Animator.AnimatorListener {
    public final DKFloatPopView view;
    public final JSONObject message;
    public final WindowManager windowManager;

    public FloatPopAnimatorListener(FloatPopManager manager, WindowManager windowManager, DKFloatPopView view, JSONObject message) {
        this.windowManager = windowManager;
        this.view = view;
        this.message = message;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        windowManager.removeView(view);
        // Removing the head is what lets the next timer tick show the following message; remove
        // drops the first element equal to this JSONObject.
        FloatPopManager.pendingFloatPops.remove(message);
        if (FloatPopManager.pendingFloatPops.size() == 0) {
            if (FloatPopManager.timerTask != null) {
                FloatPopManager.timerTask.cancel();
                // Clearing the static fields lets the next startFloatTimer call create and start a
                // new timer.
                FloatPopManager.timerTask = null;
            }
            if (FloatPopManager.timer != null) {
                FloatPopManager.timer.cancel();
                FloatPopManager.timer = null;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
