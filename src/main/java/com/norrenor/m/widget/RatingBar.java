/*
 * Draws a star rating as two horizontal rows of 16dp icons stacked inside a RelativeLayout: a
 * background row of outline stars and, on top of it, a row of filled stars plus at most one half
 * star. Every constructor calls initComponents, which adds the background row first, so the rating
 * row, added second, paints over it. setNumStars rebuilds only the outline row and setRating
 * rebuilds only the filled row, so the two can be called in either order and called again.
 */
package com.norrenor.m.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrenor.m.R;
import com.norrenor.m.utils.DisplayUtils;

public class RatingBar extends RelativeLayout {
    private LinearLayout backgroundLayout;
    /**
     * Its stars fill from the left and cover the outline stars at the same positions.
     */
    private LinearLayout ratingLayout;

    public RatingBar(Context context) {
        super(context);
        initComponents(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponents(context);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponents(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponents(context);
    }

    private void initComponents(Context context) {
        // These wrap-content params are replaced by any params a parent supplies when it adds this
        // view.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        backgroundLayout = new LinearLayout(context);
        backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams backgroundLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backgroundLayout.setLayoutParams(backgroundLayoutParams);
        addView(backgroundLayout);
        ratingLayout = new LinearLayout(context);
        ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ratingLayout.setLayoutParams(ratingLayoutParams);
        addView(ratingLayout);
        // The view starts with three outline stars and no filled stars until setRating is called.
        setNumStars(3);
    }

    public void setNumStars(int numStars) {
        // Clearing first makes repeated calls replace the stars instead of adding more;
        // removeAllViewsInLayout skips the layout request, and the addView calls below make one.
        backgroundLayout.removeAllViewsInLayout();
        Context context = getContext();
        // 16dp is converted to pixels; setRating uses the same size, so filled stars line up with
        // the outlines.
        int size = DisplayUtils.dp2px(context, 16);
        // A count of zero or less leaves the row empty.
        for (int i = 0; i < numStars; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.star_outline);
            backgroundLayout.addView(imageView);
        }
    }

    public void setRating(float rating) {
        ratingLayout.removeAllViewsInLayout();
        Context context = getContext();
        int size = DisplayUtils.dp2px(context, 16);
        // Whole stars come from truncation toward zero: 2.5 gives two filled stars and -0.5 gives
        // none; the rating is not limited to the number of outline stars.
        for (int i = 0; i < (int) rating; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.star_all);
            ratingLayout.addView(imageView);
        }
        // Any fractional part, however small, adds one half star: 2.1 and 2.5 both show two full
        // stars and a half, while 3.0 shows three full stars.
        if (rating - (int) rating > 0) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.star_half);
            ratingLayout.addView(imageView);
        }
    }
}
