package com.valbenix.norbezo.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;

/**
 * Overlay shown while a voice message is recording: volume bar, hint text, and a mic or cancel
 * icon.
 */
public class InputRecordView extends ConstraintLayout {
    public InputRecordVolumeBar volumeBar;
    public TextView hintText;
    public ImageView cancelIcon;
    public ImageView micIcon;

    public InputRecordView(Context context) {
        super(context);
        this.initView();
    }

    public void initView() {
        inflate(this.getContext(), R.layout.view_input_record, this);
        this.volumeBar = this.findViewById(R.id.inputRecordVolumeView);
        this.hintText = this.findViewById(R.id.inputRecordHintText);
        this.micIcon = this.findViewById(R.id.inputRecordMicImage);
        this.cancelIcon = this.findViewById(R.id.inputRecordCancelImage);
    }

    /**
     * Shows the cancel icon in place of the mic while the volume bar stays visible.
     */
    public void showCancelHint() {
        this.volumeBar.setVisibility(View.VISIBLE);
        this.cancelIcon.setVisibility(View.VISIBLE);
        this.micIcon.setVisibility(View.INVISIBLE);
        this.hintText.setText("向上滑动可取消发送");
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
