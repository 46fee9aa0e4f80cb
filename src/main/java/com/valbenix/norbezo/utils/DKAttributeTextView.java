/*
 * Text view that shows a MessageTextParser's spannable and turns on link movement, so its
 * clickable spans respond to taps.
 */
package com.valbenix.norbezo.utils;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import app.chat.ui.MessageTextParser;

/**
 * Message text with emoji images and tappable mentions and links.
 */
public class DKAttributeTextView extends TextView {
    public DKAttributeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(MessageTextParser parser) {
        setText(parser.spannable);
        // Without LinkMovementMethod the clickable spans would still be drawn but would ignore
        // taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
