/*
 * Starts either a WeChat authorisation request or a web-page share, chosen by the "action" extra,
 * and then waits for the outcome. Results come back through WXEntryActivity and WXAPIEventHandler,
 * which send a local "WXBroadcast". The receiver registered in onCreate forwards that intent as
 * this activity's result and finishes. If WeChat is not installed, a dialog is shown and onCreate
 * returns before any request is sent or receiver registered.
 */
package com.norrenor.m.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.utils.XEncrypt;
import com.norrenor.m.widget.XDialog;

import java.util.Date;

/**
 * 功能：微信分享、登录页面
 */
public class WXActivity extends Activity {
    private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private final String WEIXIN_SCOPE = "snsapi_userinfo";

    private IWXAPI api;

    private WXBroadcastReceiver receiver;

    // 操作类型
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断设备是否安装微信客户端
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            DialogUtils.showDialog(this, "您没有安装微信", XDialog.STYLE_OK, new CallBack() {
                @Override
                public void callBack(Object object) {
                    finish();
                }
            });
            return;
        }

        action = getIntent().getStringExtra("action");

        if ("login".equals(action) || "getWxUserInfo".equals(action)) {
            login();
        } else if ("share".equals(action)) {
            Bundle params = getIntent().getBundleExtra("params");
            share(params);
        }

        // 实例化广播接收器
        receiver = new WXBroadcastReceiver();
        // 注册广播接收器（仅本应用内的广播）
        IntentFilter filter = new IntentFilter("WXBroadcast");
        // Listens only for the in-app "WXBroadcast" action that WXAPIEventHandler.callBack sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    // 登录
    private void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        // state is the current time in milliseconds as a decimal string, passed through
        // XEncrypt.encrypt.
        req.state = XEncrypt.encrypt(new Date().getTime() + "", "YOUR_ENCRYPT_KEY");
        // Carrying the action as the transaction lets WXAPIEventHandler tell login from
        // getWxUserInfo when the response arrives.
        req.transaction = action;
        api.sendReq(req);
    }

    // 分享到会话或朋友圈
    private void share(Bundle params) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Expects the "params" bundle to be present, with url, title, description and img entries.
        webpage.webpageUrl = params.getString("url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = params.getString("title");
        msg.description = params.getString("description");
        msg.thumbData = params.getByteArray("img");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp transaction matches neither auth action, so a share response ends in
        // WXAPIEventHandler with an empty broadcast.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // type 0 targets a chat session, as does a missing key, since getInt then returns 0. Any
        // other value posts to the timeline.
        req.scene = params.getInt("type") == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    // 广播接收器
    class WXBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so only the first broadcast is handled.
            LocalBroadcastManager.getInstance(WXActivity.this).unregisterReceiver(receiver);

            // The received intent becomes the caller's result with code 1, carrying its "user" or
            // "wxUserInfo" extra if there is one.
            WXActivity.this.setResult(1, intent);
            WXActivity.this.finish();
        }
    }
}
