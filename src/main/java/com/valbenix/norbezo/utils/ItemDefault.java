package com.valbenix.norbezo.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Plain row container used in card layouts.
 */
public class ItemDefault extends ConstraintLayout {
    public ItemDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
