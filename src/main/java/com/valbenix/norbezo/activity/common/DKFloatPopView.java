/*
 * A white, single-line text banner on a rounded translucent background that shows a message's
 * content field.
 */
package com.valbenix.norbezo.activity.common;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import app.chat.ui.DensityUtil;
import base.util.ViewUtil;

/**
 * One-line banner for a broadcast message (type 110); FloatPopTask scrolls it across the screen.
 */
public class DKFloatPopView extends TextView {
    public DKFloatPopView(Context context) {
        super(context);
        setSingleLine(true);
        setTextColor(Color.WHITE);
        // Padding and corner radius are given in dp and converted to pixels, so the banner scales
        // with screen density.
        setPadding(DensityUtil.dpToPx(12), DensityUtil.dpToPx(6), DensityUtil.dpToPx(12), DensityUtil.dpToPx(6));
        setBackground(ViewUtil.createRoundDrawable(context, DensityUtil.dpToPx(14), 0x99000000));
    }

    public void setData(JSONObject data) {
        // A message without content sets null, which leaves the banner empty.
        setText(data.getString("content"));
    }
}
