/*
 * Builds a title bar in code on a RelativeLayout: a clickable back group on the left, a title and
 * a hidden SlideBar both centred, and a text button on the right. The back group and the right
 * button both send clicks to this view's onClick, which tells them apart by comparing against
 * rightText. Screens change the bar through its setters and the two public listener fields.
 */
package com.valbenix.norbezo.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenix.norbezo.utils.SlideBar;

import app.chat.ui.DensityUtil;
import base.util.ViewUtil;

/**
 * Title bar: back button with label and unread badge on the left, title (or a slide bar) in the
 * middle, a text button on the right. Back finishes the screen unless backClickListener is set.
 */
public class NavigationBar extends RelativeLayout implements View.OnClickListener {
    public TextView titleText;
    public TextView leftText;
    public TextView rightText;
    public TextView badgeText;
    public SlideBar slideBar;
    public View.OnClickListener backClickListener;
    public View.OnClickListener rightClickListener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At least 44dp tall; taller children can still grow it.
        setMinimumHeight(DensityUtil.dpToPx(44));
        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The listener is on the container, so tapping the arrow, the label or the badge all count
        // as back.
        backLayout.setOnClickListener(this);
        backLayout.addView(newText("<"));
        leftText = newText("返回");
        badgeText = newText("");
        badgeText.setTextColor(Color.WHITE);
        // Red background with a 9dp corner radius, sized in pixels through DensityUtil.
        badgeText.setBackground(ViewUtil.createRoundDrawable(context, DensityUtil.dpToPx(9), Color.RED));
        // INVISIBLE keeps the badge's space, so showing it later does not move the label.
        badgeText.setVisibility(View.INVISIBLE);
        backLayout.addView(leftText);
        backLayout.addView(badgeText);
        addView(backLayout, newParams(ALIGN_PARENT_LEFT));
        titleText = newText("");
        // The title and the slide bar use the same centred rules. With slideBar GONE, only the
        // title shows.
        addView(titleText, newParams(CENTER_HORIZONTAL));
        slideBar = new SlideBar(context, null);
        slideBar.setVisibility(View.GONE);
        addView(slideBar, newParams(CENTER_HORIZONTAL));
        rightText = newText("");
        rightText.setMinWidth(DensityUtil.dpToPx(44));
        // A right button without a word of its own shows the layout's android:hint on a plain shape.
        String hint = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        if (hint != null) {
            rightText.setHint(hint);
            rightText.setHintTextColor(Color.WHITE);
            rightText.setBackground(ViewUtil.createRoundDrawable(context, DensityUtil.dpToPx(4), Color.GRAY));
        }
        rightText.setOnClickListener(this);
        addView(rightText, newParams(ALIGN_PARENT_RIGHT));
    }

    /**
     * Gives each text 16sp size, centred gravity and 8dp horizontal padding with none vertically.
     */
    public TextView newText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(DensityUtil.dpToPx(8), 0, DensityUtil.dpToPx(8), 0);
        return view;
    }

    /**
     * Example: ALIGN_PARENT_RIGHT gives a wrap_content child pinned right and centred vertically,
     * since every child also gets CENTER_VERTICAL.
     */
    public LayoutParams newParams(int rule) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightStyleText(String text) {
        rightText.setText(text);
        // Sets the visibility as well as the text.
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Example: 3 shows "3". Zero or a negative number still sets the text but hides the badge.
     */
    public void setBadgeNumber(int number) {
        badgeText.setText(String.valueOf(number));
        badgeText.setVisibility(number > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A right tap with no rightClickListener does nothing. Any other click uses backClickListener
     * if set, or else finishes the host. That cast requires the bar's context to be an Activity.
     */
    @Override
    public void onClick(View v) {
        if (v == rightText) {
            if (rightClickListener != null) {
                rightClickListener.onClick(v);
            }
        } else if (backClickListener != null) {
            backClickListener.onClick(v);
        } else {
            ((Activity) getContext()).finish();
        }
    }
}
