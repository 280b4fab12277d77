/*
 * Converts dp values to whole pixels with the display density.
 */
package com.norrenor.m.utils;

import android.content.Context;

/**
 * 功能：屏幕尺寸换算
 */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 60 dp at density 1.5 gives 90.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
