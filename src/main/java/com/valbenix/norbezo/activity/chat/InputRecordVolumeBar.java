/*
 * setVolume stores the level and invalidates, and onDraw redraws the lit bars from it.
 */
package com.valbenix.norbezo.activity.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording level meter: 8 bars from the bottom, lit in proportion to the level in decibels
 * (0 to 90).
 */
public class InputRecordVolumeBar extends View {
    public int volume;
    public final Paint paint = new Paint();

    public InputRecordVolumeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float barHeight = getHeight() / 16f;
        // Level 45 gives 45*8/90 = 4 bars; anything from 90 up is clamped to 8 and negatives to 0.
        int lit = Math.min(8, Math.max(0, volume * 8 / 90));
        for (int i = 0; i < lit; i++) {
            float bottom = getHeight() - i * 2 * barHeight;
            // The height splits into 16 slots, bar and gap alternating, and bar i spans (i+2)/10
            // of the width, so widths rise from 20% to 90%.
            canvas.drawRect(0, bottom - barHeight, getWidth() * (i + 2) / 10f, bottom, paint);
        }
    }
}
