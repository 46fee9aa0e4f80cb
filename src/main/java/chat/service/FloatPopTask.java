/*
 * On each timer tick, posts to the main-thread handler. The handler shows the message at the head
 * of FloatPopManager's queue in a floating view over the top activity and scrolls it across the
 * screen. The message is read but not removed here. FloatPopAnimatorListener removes it when the
 * scroll ends, so the queue advances once per finished animation.
 */
package chat.service;

import android.animation.ObjectAnimator;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.activity.common.DKFloatPopView;

import com.alibaba.fastjson.JSONObject;
import app.chat.ui.DensityUtil;
import app.chat.ui.MainHandler;

import java.util.TimerTask;

public class FloatPopTask extends TimerTask {
    public final FloatPopManager owner;
    public FloatPopTask(FloatPopManager manager) {
        this.owner = manager;
    }

    @Override
    public void run() {
        MainHandler.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty queue makes this tick do nothing; the timer keeps running until the
                // listener cancels it.
                if (owner.pendingFloatPops.size() != 0) {
                    JSONObject message = owner.pendingFloatPops.getJSONObject(0);
                    DKFloatPopView view = new DKFloatPopView(DKApplication.getInstance());
                    view.setData(message);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // The last sub-window type; changing it changes which window layer the view is
                    // added to.
                    params.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;

                    params.format = PixelFormat.RGBA_8888;   // 像素格式
                    // Not focusable and not touchable, so the banner never takes input away from
                    // the activity below it.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    params.x = 0;    // 设置x坐标,正值是右移，负值是左移
                    params.y = DensityUtil.dpToPx(64);    // 设置y坐标,正值是下移，负值是上移
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;   // 设置悬浮窗口长度
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;  // 设置悬浮窗口高度
                    params.gravity = Gravity.TOP | Gravity.LEFT;     // 调整悬浮窗口至左上角
                    WindowManager windowManager = ActivityNavigator.getInstance().getTopActivity().getWindowManager();
                    windowManager.addView(view, params);
                    float screenWidth = (float) DensityUtil.getScreenWidth(DKApplication.getInstance());
                    // x runs from a positive offset to the same negative offset, so the view
                    // enters from the right and leaves to the left.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x", DensityUtil.dpToPx(screenWidth), -DensityUtil.dpToPx(screenWidth));
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(6000);
                    // One repeat plays the 6 s run twice, 12 s in all, before onAnimationEnd
                    // fires.
                    animator.setRepeatCount(1);
                    animator.start();
                    animator.addListener(new FloatPopAnimatorListener(owner, windowManager, view, message));
                }
            }
        });
    }
}
