/*
 * Overlay for voice recording. initView inflates view_input_record and keeps its volume bar, hint
 * text, mic image and cancel image; the public methods only switch which images show and set the
 * hint text. startAnim goes back to the recording state and fades the mic in, while showCancelHint
 * swaps the mic for the cancel image.
 */
package com.valbenix.norbezo.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;

public class InputRecordView extends ConstraintLayout {
    public InputRecordVolumeBar volumeView;
    public TextView hintText;
    public ImageView cancelView;
    public ImageView recordingView;

    public InputRecordView(Context context) {
        super(context);
        this.initView();
    }

    public void initView() {
        inflate(this.getContext(), R.layout.view_input_record, this);
        this.volumeView = this.findViewById(R.id.inputRecordVolumeView);
        this.hintText = this.findViewById(R.id.inputRecordHintText);
        this.recordingView = this.findViewById(R.id.inputRecordMicImage);
        this.cancelView = this.findViewById(R.id.inputRecordCancelImage);
    }

    /**
     * The volume bar stays visible in both states; only the mic and cancel images swap. INVISIBLE
     * rather than GONE keeps their layout space.
     */
    public void showCancelHint() {
        this.volumeView.setVisibility(View.VISIBLE);
        this.cancelView.setVisibility(View.VISIBLE);
        this.recordingView.setVisibility(View.INVISIBLE);
        this.hintText.setText("向上滑动可取消发送");
    }

    /**
     * Back to the recording state: mic and volume bar shown, cancel icon hidden.
     */
    public void reset() {
        this.recordingView.setVisibility(View.VISIBLE);
        this.volumeView.setVisibility(View.VISIBLE);
        this.cancelView.setVisibility(View.INVISIBLE);
        this.hintText.setText("手指上滑,取消发送");
    }

    /**
     * Shows the recording state, fading the mic in as the button is pressed.
     */
    public void startAnim() {
        reset();
        // Goes from 30% to full opacity over 300 ms. No fill-after is set, so once it ends the mic
        // shows at its own alpha.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1f);
        fadeIn.setDuration(300);
        this.recordingView.startAnimation(fadeIn);
    }

    public InputRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public InputRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }
}
