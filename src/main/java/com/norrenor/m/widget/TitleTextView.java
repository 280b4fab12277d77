/*
 * Replaces TextView drawing with its own: an optional red rounded badge with the title in white,
 * followed by the text drawn one character at a time with manual line wrapping. onDraw never calls
 * super, so only what it paints appears, and it reads the title on each draw. The badge width plus
 * a 2dp gap sets where the first line of text starts, and later lines start at the left edge;
 * padding is not taken into account.
 */
package com.norrenor.m.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrenor.m.utils.DisplayUtils;

public class TitleTextView extends TextView {
    private Paint mPaint;

    /**
     * The title is drawn in the badge when it is not null; setTitle does not call invalidate, so a
     * new title appears at the next redraw.
     */
    private String title;

    public TitleTextView(Context context) {
        super(context);
        init();
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float drawedWidth = 0;
        float drawedHeight = 0;
        if (title != null) {
            // The badge text is 5 pixels smaller than the view's text size; for example, 40px text
            // gives 35px badge text.
            mPaint.setTextSize(getTextSize() - 5f);
            mPaint.setColor(0xFFC8120E);
            float titleWidth = mPaint.measureText(title);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // The badge spans the font's full top-to-bottom height; the baseline is placed descent
            // above the bottom of that box and moved down by the margin.
            float titleHeight = fontMetrics.bottom - fontMetrics.top;
            int margin = DisplayUtils.dp2px(getContext(), 2);
            RectF rectF = new RectF(0, margin, titleWidth, margin + titleHeight);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(rectF, 5, 5, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawText(title, 0, titleHeight - fontMetrics.descent + margin, mPaint);
            // Text on the first line starts after the badge plus the 2dp margin.
            drawedWidth += margin + titleWidth;
        }
        if (getText() != null) {
            mPaint.setColor(getCurrentTextColor());
            mPaint.setTextSize(getTextSize());
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            // 逐字绘制，超出宽度时换行
            for (int i = 0; i < getText().length(); i++) {
                char c = getText().charAt(i);
                String text = c + "";
                float textWidth = mPaint.measureText(text);
                // The text wraps before any character that would pass the view width; a character
                // wider than the view is still drawn, starting at 0 on a new line.
                if (drawedWidth + textWidth > getWidth()) {
                    // Each wrap moves down one text height; the badge does not push the first line
                    // down.
                    drawedHeight += textHeight;
                    drawedWidth = 0;
                }
                canvas.drawText(text, drawedWidth, textHeight - fontMetrics.descent + drawedHeight, mPaint);
                drawedWidth += textWidth;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
