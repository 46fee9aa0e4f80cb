/*
 * Builds a row of text tabs from a string array. Each tab keeps its index as its tag, and a tap
 * makes that tab fully opaque, dims the others to 40 % and passes the index to listener.
 */
package com.valbenix.norbezo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.ui.DensityUtil;

/**
 * Row of tabs; the selected tab is drawn opaque, and a tap reports its index to the listener.
 */
public class SlideBar extends LinearLayout implements View.OnClickListener {
    public interface SlideBarListener {
        void onSlide(int index);
    }

    /**
     * Must be set before the first tap, because onClick calls it without a null check.
     */
    public SlideBarListener listener;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setItemStrings(String[] items) {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setTextSize(16);
            item.setPadding(DensityUtil.dpToPx(12), DensityUtil.dpToPx(8), DensityUtil.dpToPx(12), DensityUtil.dpToPx(8));
            // The tag is how onClick learns the index; the third tab, for example, gives 2.
            item.setTag(i);
            item.setOnClickListener(this);
            addView(item);
        }
        // The first tab starts selected. With an empty array there are no children, so select
        // changes nothing.
        select(0);
    }

    /**
     * An index outside the children, such as -1, leaves every tab dimmed.
     */
    public void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        select(index);
        // The selection is drawn before the listener runs, so the listener already sees the
        // updated look.
        listener.onSlide(index);
    }
}
