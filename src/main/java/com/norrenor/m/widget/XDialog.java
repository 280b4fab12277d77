/*
 * Shows a confirm dialog with a title, a message and one or two buttons, and reports which button
 * closed it. A button tap records OK or CANCEL and dismisses the dialog. onDismiss then passes
 * that value to the callback, or -1 if the dialog closed some other way, such as the back key, and
 * resets it for the next showing. Passing STYLE_OK at construction hides the cancel button and the
 * divider.
 */
package com.norrenor.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.protocol.CallBack;

public class XDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Values for the style argument; any value other than STYLE_OK keeps both buttons.
     */
    public static final int STYLE_OK_CANCEL = 0;
    public static final int STYLE_OK = 1;
    /**
     * Codes passed to the callback; -1 is passed when the dialog closes without a button tap.
     */
    public static final int CANCEL = 0;
    public static final int OK = 1;
    private Context context;
    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_cancel;
    private TextView tv_ok;
    private int style;
    /**
     * Stays -1 until a button is pressed; reset to -1 once the dismissal has been reported.
     */
    private int button = -1;
    /**
     * A raw CallBack, so the button code reaches it untyped; it may be null.
     */
    private CallBack callBack;
    private String title;
    private String msg;
    private String ok_str;
    private String cancel_str;

    public XDialog(Context context, String title, String msg, String ok_str,
                   String cancel_str, int style, CallBack callBack) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.ok_str = ok_str;
        this.cancel_str = cancel_str;
        this.style = style;
        this.callBack = callBack;
        initComponents();
    }

    private void initComponents() {
        setContentView(R.layout.dialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // The dialog listens to its own dismissal, so every way of closing it reports through
        // onDismiss.
        setOnDismissListener(this);
        // A null string keeps the text from the layout.
        if (title != null) {
            tv_title.setText(title);
        }
        // This tests the view, not msg, so a null msg is still passed to setText.
        if (tv_msg != null) {
            tv_msg.setText(msg);
        }
        if (ok_str != null) {
            tv_ok.setText(ok_str);
        }
        if (cancel_str != null) {
            tv_cancel.setText(cancel_str);
        }
        if (style == STYLE_OK) {
            tv_cancel.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            tv_ok.setBackgroundResource(R.drawable.ok_button_bg2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The code is recorded before dismiss so that onDismiss can read it.
                button = CANCEL;
                dismiss();
                break;
            case R.id.tv_ok:
                button = OK;
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callBack != null) {
            callBack.callBack(button);
        }
        button = -1;
    }
}
