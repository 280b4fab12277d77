/*
 * Shows a focusable, wrap-content popup built from the category layout and turns a radio selection
 * into an integer option for the caller. The constructor stores the callback before inflating,
 * because the radio group listener installed in initComponents reports through it. Each check
 * change closes the popup, maps the checked radio id to its index and passes that index on.
 */
package com.norrenor.m.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.norrenor.m.R;
import com.norrenor.m.protocol.CallBack;

/**
 * 类别选择菜单
 */
public class CategoryWindow extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    /**
     * Receives the chosen option; onCheckedChanged calls it with no null check, so the constructor
     * must be given a non-null callback.
     */
    private CallBack<Integer> callBack;

    public CategoryWindow(Context context, CallBack<Integer> callBack) {
        this.callBack = callBack;
        initComponents(context);
    }

    private void initComponents(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.category, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 0xEEFFFFFF is white at alpha 0xEE, which is 238 of 255, so the popup is almost opaque.
        setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The popup closes before the id is mapped, so it closes even for an id that no case
        // matches.
        dismiss();
        int option;
        // Each rb_N maps to N, from rb_0 to rb_10, giving options 0 to 10; for example, checking
        // rb_7 sends 7.
        switch (checkedId) {
            case R.id.rb_0:
                option = 0;
                break;
            case R.id.rb_1:
                option = 1;
                break;
            case R.id.rb_2:
                option = 2;
                break;
            case R.id.rb_3:
                option = 3;
                break;
            case R.id.rb_4:
                option = 4;
                break;
            case R.id.rb_5:
                option = 5;
                break;
            case R.id.rb_6:
                option = 6;
                break;
            case R.id.rb_7:
                option = 7;
                break;
            case R.id.rb_8:
                option = 8;
                break;
            case R.id.rb_9:
                option = 9;
                break;
            case R.id.rb_10:
                option = 10;
                break;
            // Any other id falls back to 0, the same value rb_0 gives, so the callback cannot tell
            // the two apart.
            default:
                option = 0;
        }
        callBack.callBack(option);
    }
}
