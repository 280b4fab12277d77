/*
 * Shows the update prompt in the MyDialogStyle theme; its only button opens url with an
 * ACTION_VIEW intent and closes the dialog.
 */
package com.norrenor.m.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norrenor.m.R;

/**
 * 功能：新版本提示，按钮打开下载地址
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private String url;

    public UpdateDialog(Context context, String url) {
        super(context, R.style.MyDialogStyle);
        this.url = url;
        setContentView(R.layout.update_dialog);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // url must be a full address so an app can handle the view intent.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dismiss();
    }
}
