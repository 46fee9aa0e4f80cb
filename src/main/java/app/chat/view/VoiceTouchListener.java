/*
 * Drives hold-to-record on the voice button. A press stores the start Y, clears the cancelling
 * flag, shows and animates the record view, starts the recorder with a VoiceRecordCallback and
 * changes the button label. Moving more than 100 px upward switches the cancelling state, and each
 * change is reported once to onRecordTouch. Release or cancel hides the record view, stops the
 * recorder and restores the label.
 */
package app.chat.view;

import android.view.MotionEvent;
import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

public class VoiceTouchListener implements View.OnTouchListener {

    public final InputBar inputBar;


    public VoiceTouchListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // isCancelling and touchStartY live on the input bar and are reset on every new
                // press.
                this.inputBar.isCancelling = false;
                this.inputBar.touchStartY = event.getY();
                ((ChatInputActions) this.inputBar.listener).activity.recordView.setVisibility(View.VISIBLE);
                ((ChatInputActions) this.inputBar.listener).activity.recordView.startAnim();
                ((ChatInputActions) this.inputBar.listener).activity.voiceRecorder.startRecord("message", new VoiceRecordCallback((ChatInputActions) this.inputBar.listener));
                this.inputBar.voiceButton.setText("松开结束");
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (event.getY() - this.inputBar.touchStartY < -100) {
                    ((ChatInputActions) this.inputBar.listener).activity.recordView.setVisibility(View.INVISIBLE);
                    ((ChatInputActions) this.inputBar.listener).activity.voiceRecorder.stopRecord();
                } else {
                    ((ChatInputActions) this.inputBar.listener).activity.recordView.setVisibility(View.INVISIBLE);
                    ((ChatInputActions) this.inputBar.listener).activity.voiceRecorder.stopRecord();
                }
                this.inputBar.voiceButton.setText("按住说话");
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the press starts at y 500 and the finger is now at 380, so 380 − 500 =
                // −120 < −100 and the gesture counts as cancelling; y is relative to the touched
                // view.
                if (event.getY() - this.inputBar.touchStartY < -100) {
                    // The flag makes onRecordTouch fire only on a change, with 1 on entering the
                    // cancel zone and 0 on leaving it, rather than on every move event.
                    if (!this.inputBar.isCancelling) {
                        this.inputBar.isCancelling = true;
                        ((ChatInputActions)this.inputBar.listener).onRecordTouch(this.inputBar.voiceButton, 1);
                    }
                } else if (this.inputBar.isCancelling) {
                    ((ChatInputActions)this.inputBar.listener).onRecordTouch(this.inputBar.voiceButton, 0);
                    this.inputBar.isCancelling = false;
                }
                this.inputBar.voiceButton.setText("松开结束");
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
