/*
 * Shows a loading dialog and XDialog prompts. The static field tracks at most one loading dialog,
 * so each show first closes the previous one, and dismiss works without holding a reference. The
 * showDialog overloads differ only in title, button style and whether the pressed button is
 * reported.
 */
package com.norrenor.m.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.widget.XDialog;

/**
 * 功能：加载框与提示框
 */
public class DialogUtils {
    /**
     * The loading dialog shown last through this class; null when none is tracked.
     */
    private static Dialog loadingDialog;

    public static void showLoadingDialog(Context context, boolean cancelable, String msg) {
        // Without this call an earlier dialog would stay on screen with no reference left to close
        // it.
        dismissLoadingDialog();
        loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        loadingDialog.setContentView(R.layout.loading);
        ((TextView) loadingDialog.findViewById(R.id.loadingText)).setText(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes repeated dismiss calls no-ops.
            loadingDialog = null;
        }
    }

    /** 只有确定按钮的提示 */
    public static void showDialog(Context context, String msg) {
        // No callback, so the press is not reported to anyone.
        showDialog(context, msg, XDialog.STYLE_OK, null);
    }

    /** 关闭时回调按下的按钮 */
    public static void showDialog(Context context, String msg, int style, CallBack callBack) {
        new XDialog(context, null, msg, null, null, style, callBack).show();
    }

    /** 确定、取消两个按钮，回调按下的按钮 */
    public static void showDialog(Context context, String title, String msg, CallBack<Integer> callBack) {
        new XDialog(context, title, msg, null, null, XDialog.STYLE_OK_CANCEL, callBack).show();
    }
}
