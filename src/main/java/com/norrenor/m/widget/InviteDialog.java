/*
 * Presents an invite share sheet with a fixed title, summary and icon address, and a link built
 * for each user. The constructor wires the four buttons and builds the link from the stored
 * company name and the current user's extension value, which it uses as the invite code. A share
 * tap packs these into a Bundle with an action of share and starts TencentActivity or WXActivity
 * for a result. It then closes this dialog and shows a loading dialog.
 */
package com.norrenor.m.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrenor.m.R;
import com.norrenor.m.activity.TencentActivity;
import com.norrenor.m.image.ImageDownloader;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.CompanyNameService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.wxapi.WXActivity;

import java.net.URLEncoder;

/**
 * 邀请对话框
 */
public class InviteDialog extends Dialog implements View.OnClickListener {
    // 标题
    private String title = "加入电商云";
    // 简介
    private String description = "电商云是一个专业的网购补贴平台，依靠先进的云计算技术，为广大新老用户提供优质的网购体验！";
    // 图标
    private String imgUrl = "http://shop.example/apps/i/icon.png";
    // 链接
    private String url;
    /**
     * The constructor casts the given context to Activity, so any other kind of context throws
     * ClassCastException here.
     */
    private Activity activity;

    public InviteDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        activity = (Activity) context;
        setContentView(R.layout.invite_dialog);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_wx).setOnClickListener(this);
        findViewById(R.id.iv_pyq).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        String name = CompanyNameService.getCompanyName(context);
        // A stored user is required, because getExtension is called directly on the result of
        // getUser.
        String invite_code = UserService.getUser(context).getExtension();
        // The name is URL-encoded with URLEncoder.encode, which uses the platform default charset,
        // and fills %1$s; the invite code goes into %2$s as is.
        this.url = String.format("http://shop.example/setapp/yaoqing.php?name=%1$s&invite_code=%2$s",
                URLEncoder.encode(name), invite_code);
    }

    @Override
    public void onClick(View v) {
        // Both WX icons go through one method and differ only in the type they pass: 0 for iv_wx
        // and 1 for iv_pyq.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_qq:
                shareToQQ();
                break;
            case R.id.iv_wx:
                shareToWX(0);
                break;
            case R.id.iv_pyq:
                shareToWX(1);
                break;
        }
    }

    private void shareToQQ() {
        Intent intent = new Intent(activity, TencentActivity.class);
        intent.putExtra("action", "share");
        final Bundle params = new Bundle();
        // req_type, title, summary, targetUrl, imageUrl and appName are the keys of the params
        // Bundle, so the receiving activity must read these same keys.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        intent.putExtra("params", params);
        // Request code 0 is used for every share target, so onActivityResult cannot tell the
        // targets apart by code.
        activity.startActivityForResult(intent, 0);
        dismiss();
        DialogUtils.showLoadingDialog(activity, false, "加载中...");
    }

    private void shareToWX(final int type) {
        final Intent intent = new Intent(activity, WXActivity.class);
        intent.putExtra("action", "share");
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("description", description);
        params.putString("url", url);
        params.putInt("type", type);
        // The WX activity starts only inside this callback, because the Bundle needs the icon
        // bytes first; the dialog is dismissed and the loading dialog shown right away, before the
        // download finishes.
        ImageDownloader.downloadImage(imgUrl, new CallBack<byte[]>() {
            @Override
            public void callBack(byte[] bytes) {
                // params and intent are final so this anonymous callback can capture them.
                params.putByteArray("img", bytes);
                intent.putExtra("params", params);
                activity.startActivityForResult(intent, 0);
            }
        });
        dismiss();
        DialogUtils.showLoadingDialog(activity, false, "加载中...");
    }
}
