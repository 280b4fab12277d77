/*
 * Draws the normal text and then a line across the full view width at half its height, so the text
 * appears struck through.
 */
package com.norrenor.m.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrenor.m.utils.DisplayUtils;

public class StrikeTextView extends TextView {
    public StrikeTextView(Context context) {
        super(context);
    }

    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextPaint paint = getPaint();
        // The shared text paint's stroke width is saved here and restored after the line, so the
        // 1.2dp width does not carry over into later text drawing.
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 1.2f));
        // getHeight() / 2 is integer division, so a height of 33 puts the line at 16.
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
        paint.setStrokeWidth(strokeWidth);
    }
}
