package com.valbenix.norbezo.activity.chat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;

/**
 * Panel for managing face stickers. It only inflates view_face_manage; every constructor does the
 * same.
 */
public class FaceManageView extends ConstraintLayout {
    public FaceManageView(Context context) {
        super(context);
        this.initView();
    }

    public final void initView() {
        inflate(this.getContext(), R.layout.view_face_manage, this);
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
