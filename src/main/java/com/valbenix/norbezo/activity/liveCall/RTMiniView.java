/*
 * A floating call badge that shows the elapsed call time and can be dragged around the screen.
 * Each constructor calls init. init inflates the layout, starts a one-second Timer whose task
 * counts seconds on the timer thread and posts the mm:ss text to the UI thread, and installs a
 * touch handler that moves the hosting window. Dragging works only when the view was added
 * straight to a WindowManager, because its layout params are cast to WindowManager.LayoutParams.
 */
package com.valbenix.norbezo.activity.liveCall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;

import java.util.Timer;
import java.util.TimerTask;

public class RTMiniView extends ConstraintLayout {
    public TextView timeText;
    /**
     * Whole seconds counted since init. The timer thread writes it and the UI thread reads it.
     */
    public long seconds;
    public Timer timer;

    public RTMiniView(Context context) {
        super(context);
        init();
    }

    public RTMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RTMiniView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.rt_mini_view, this);
        ImageView avatarView = findViewById(R.id.avatarView);
        timeText = findViewById(R.id.timeText);

//触发onTouch事件
        setOnClickListener(
                new OnClickListener(){

                    // Registering a listener makes the view clickable, so it takes ACTION_DOWN and
                    // then receives the ACTION_MOVE events that follow.
                    @Override
                    public void onClick(View v) {
                    }
                }
        );

        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The view fills its own window, so the window is moved: its top-left corner
                    // goes to the finger's screen position less half the view's size.
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                    // For example, a finger at raw x 500 over a 200-pixel-wide view gives params.x
                    // = 400.
                    params.x = (int) (event.getRawX() - getWidth() / 2f);
                    params.y = (int) (event.getRawY() - getHeight() / 2f);
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(RTMiniView.this, params);
                }
                // Returning false leaves the event to the view's own handling, so the click
                // listener keeps the gesture.
                return false;
            }
        });

        TimerTask task = new TimerTask() {
            public void run() {
                seconds++;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 125 seconds shows as 02:05. Past 99 minutes the minutes
                        // field grows, so 6000 seconds shows as 100:00.
                        timeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                    }
                });
            }
        };
        timer = new Timer();
        // Counting starts when the view is constructed, not when it is attached. With no delay the
        // first tick runs at once, so the text starts at 00:01.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is never added again once removed, so its timer ends here.
        timer.cancel();
    }
}
