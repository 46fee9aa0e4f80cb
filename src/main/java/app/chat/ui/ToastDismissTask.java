/*
 * A Runnable that removes a toast layout from an activity's content view and then notifies a
 * dismiss callback. run only posts the work to MainHandler's handler, so it can be invoked from
 * any thread or timer, and the view changes happen inside the posted Runnable.
 */
package app.chat.ui;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.utils.ToastUtil;

public final class ToastDismissTask implements Runnable {
    public final ConstraintLayout layout;
    public final Activity activity;
    public final ToastUtil.DismissCallback callback;

    public ToastDismissTask(ConstraintLayout layout, Activity activity, ToastUtil.DismissCallback callback) {
        this.layout = layout;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        MainHandler.instance.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The animation is cleared first, so none is left attached to the layout
                        // once it is detached.
                        layout.clearAnimation();

                        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                        viewGroup.removeView(layout);

                        // The callback fires after the removal, so by then the layout is already
                        // gone.
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                }
        );
    }
}
