/*
 * Offers four star-level sort choices in a small popup and reports the chosen level to a callback.
 * Each tap maps the row to 30, 20, 10 or 0, highlights that row, clears the previous row's
 * highlight, then closes the popup and reports the value. lastClicked is kept between taps, so
 * tapping the row that is already selected only records it again: the popup does not close and no
 * callback is made.
 */
package com.norrenor.m.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norrenor.m.R;
import com.norrenor.m.protocol.CallBack;

/**
 * 排序选择菜单
 */
public class SortWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The row highlighted last; it is null until the first tap.
     */
    private View lastClicked;
    private CallBack<Integer> callBack;
    /**
     * The last mapped value; it starts at 0, the same value ll_stars_0 gives.
     */
    private int selected;

    public SortWindow(Context context, CallBack<Integer> callBack) {
        this.callBack = callBack;
        initComponents(context);
    }

    /**
     * 0x88CCCCCC is a half-transparent grey; the old row is cleared after the new one is set,
     * which matters only if both are the same view, and onClick never passes the same view.
     */
    private void changeBackground(View view) {
        view.setBackgroundColor(0x88CCCCCC);
        if (lastClicked != null) {
            lastClicked.setBackgroundColor(0x00000000);
        }
    }

    private void initComponents(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.sort, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        contentView.findViewById(R.id.ll_stars_3).setOnClickListener(this);
        contentView.findViewById(R.id.ll_stars_2).setOnClickListener(this);
        contentView.findViewById(R.id.ll_stars_1).setOnClickListener(this);
        contentView.findViewById(R.id.ll_stars_0).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_stars_3:
                // Values step by 10 for each star; for example, ll_stars_2 reports 20.
                selected = 30;
                break;
            case R.id.ll_stars_2:
                selected = 20;
                break;
            case R.id.ll_stars_1:
                selected = 10;
                break;
            case R.id.ll_stars_0:
                selected = 0;
                break;
        }
        // A repeat tap on the current row skips the highlight, dismissal and callback.
        if (!view.equals(lastClicked)) {
            changeBackground(view);
            dismiss();
            callBack.callBack(selected);
        }
        lastClicked = view;
    }
}
