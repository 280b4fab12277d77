/*
 * Slides up a full-width popup that shares one goods item and dims the host activity while the
 * popup is open. showAtLocation lowers the window alpha before showing, and onDismiss restores it,
 * so cancel, the share buttons and outside dismissal all undo the dimming. A share tap builds the
 * title, description, goods link and image from the Goods fields and the current user's id, passes
 * them in a Bundle to TencentActivity or WXActivity, and closes the popup. The popularize flag
 * changes both the heading text and which of the two link formats is used.
 */
package com.norrenor.m.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.activity.TencentActivity;
import com.norrenor.m.image.ImageDownloader;
import com.norrenor.m.model.Goods;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.UserService;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.wxapi.WXActivity;

/**
 * 分享页面
 */
public class ShareWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    /**
     * The host activity; its window is dimmed, and it starts the share screens.
     */
    private Activity activity;
    private Goods goods;
    /**
     * When true, the heading text is replaced and the links use the first of the two formats.
     */
    private boolean popularize;

    public ShareWindow(Activity activity, Goods goods, boolean popularize) {
        this.activity = activity;
        this.goods = goods;
        this.popularize = popularize;
        // initComponents reads popularize, so all fields must be set before this call.
        initComponents(activity);
    }

    private void initComponents(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.share_window, null);
        if (popularize) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText("推广至");
        }
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.iv_qq).setOnClickListener(this);
        contentView.findViewById(R.id.iv_wx).setOnClickListener(this);
        contentView.findViewById(R.id.iv_pyq).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setAnimationStyle(R.style.share_window_anim_style);
        // The popup listens to its own dismissal, and that is what brings back full alpha after
        // any close.
        setOnDismissListener(this);
    }

    /**
     * Sets the alpha of the whole activity window, not the popup: 0.4 dims it while the popup is
     * shown, and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this show method dims the window; onDismiss still sets alpha to 1 when the popup
        // was shown any other way.
        setBackgroundAlpha(0.4f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qq:
                shareToQQ();
                break;
            case R.id.iv_wx:
                shareToWX(0);
                break;
            case R.id.iv_pyq:
                shareToWX(1);
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private void shareToQQ() {
        Intent intent = new Intent(activity, TencentActivity.class);
        intent.putExtra("action", "share");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", goods.sp_name);
        String description = goods.sp_description;
        // When the description is null or empty, the goods name is used as the summary instead.
        if (description == null || description.isEmpty()) {
            description = goods.sp_name;
        }
        params.putString("summary", description);
        // A stored user is required; its getId62 value goes into the w query parameter.
        String user_id = UserService.getUser(activity).getId62();
        // The goods ID and user id fill %1$s and %2$s without URL encoding; popularize picks the
        // first format.
        String url = popularize ? String.format("http://www.shop.example/goods/id%1$s.html?w=%2$s", goods.ID, user_id) :
                String.format("http://www.shop.example/goods/Detail/id/%1$s?w=%2$s", goods.ID, user_id);
        params.putString("targetUrl", url);
        params.putString("imageUrl", goods.sp_img);
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        intent.putExtra("params", params);
        // Request code 0 is the same for every target; the popup is dismissed and the loading
        // dialog shown right after the start.
        activity.startActivityForResult(intent, 0);
        dismiss();
        DialogUtils.showLoadingDialog(activity, false, "加载中...");
    }

    private void shareToWX(final int type) {
        final Intent intent = new Intent(activity, WXActivity.class);
        intent.putExtra("action", "share");
        final Bundle params = new Bundle();
        params.putString("title", goods.sp_name);
        String description = goods.sp_description;
        if (description == null || description.isEmpty()) {
            description = goods.sp_name;
        }
        params.putString("description", description);
        String user_id = UserService.getUser(activity).getId62();
        String url = popularize ? String.format("http://www.shop.example/goods/id%1$s.html?w=%2$s", goods.ID, user_id) :
                String.format("http://www.shop.example/goods/Detail/id/%1$s?w=%2$s", goods.ID, user_id);
        params.putString("url", url);
        // type is 0 from iv_wx and 1 from iv_pyq.
        params.putInt("type", type);
        // The WX activity starts only after the image bytes arrive, so this method dismisses the
        // popup and shows the loading dialog before the share screen opens.
        ImageDownloader.downloadImage(goods.sp_img, new CallBack<byte[]>() {
            @Override
            public void callBack(byte[] bytes) {
                params.putByteArray("img", bytes);
                intent.putExtra("params", params);
                activity.startActivityForResult(intent, 0);
            }
        });
        dismiss();
        DialogUtils.showLoadingDialog(activity, false, "加载中...");
    }
}
