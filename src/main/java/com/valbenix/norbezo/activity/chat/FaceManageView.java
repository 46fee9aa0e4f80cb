/*
 * initView inflates view_face_manage into this view and then adds, filling it, a vertical
 * LinearLayout. In that layout the emoji grid takes all the height the end-aligned delete and send
 * row leaves over. Button taps call listener directly, and emoji taps arrive through EmojiPanel as
 * the adapter's click listener.
 */
package com.valbenix.norbezo.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;

import app.chat.view.EmojiAdapter;

/**
 * Emoji panel: a grid of emoji above delete and send buttons, all reported to listener. Every
 * constructor builds it the same way.
 */
public class FaceManageView extends ConstraintLayout {
    /**
     * onFaceSelected receives the chosen emoji's text; onSend and onDelete carry no data.
     */
    public interface FaceViewListener {
        void onSend();

        void onDelete();

        void onFaceSelected(String text);
    }

    /**
     * The emoji grid; a tapped emoji reaches faceView.listener through EmojiAdapter.
     */
    public static class EmojiPanel extends RecyclerView implements EmojiAdapter.EmojiClickListener {
        public final FaceManageView faceView;

        public EmojiPanel(FaceManageView faceView) {
            super(faceView.getContext());
            this.faceView = faceView;
            // Eight columns; the adapter reports clicks to this panel.
            setLayoutManager(new GridLayoutManager(faceView.getContext(), 8));
            EmojiAdapter adapter = new EmojiAdapter();
            adapter.listener = this;
            setAdapter(adapter);
        }
    }

    /**
     * Read when a button is tapped, not when the view is built, so it may be assigned after
     * construction but must be non-null before the first tap.
     */
    public FaceViewListener listener;

    public FaceManageView(Context context) {
        super(context);
        this.initView();
    }

    public final void initView() {
        inflate(this.getContext(), R.layout.view_face_manage, this);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the grid take whatever height the button row does not
        // use.
        panel.addView(new EmojiPanel(this), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button deleteButton = new Button(getContext());
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(v -> listener.onDelete());
        Button sendButton = new Button(getContext());
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> listener.onSend());
        buttons.addView(deleteButton);
        buttons.addView(sendButton);
        panel.addView(buttons);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FaceManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public FaceManageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }
}
