/*
 * Receives WeChat SDK responses and turns each one into a single local broadcast that also closes
 * the host activity. The transaction string set when the request was sent picks the path. For
 * "login" or "getWxUserInfo", a denial or cancel shows a dialog, and success passes the auth code
 * to LoginUtils. Both hand this object over as the CallBack. Every other outcome calls
 * callBack(null) at once, so the listener gets a broadcast with no extras.
 */
package com.norrenor.m.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.norrenor.m.model.User;
import com.norrenor.m.model.WxUserInfo;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.utils.LoginUtils;
import com.norrenor.m.widget.XDialog;

/**
 * 功能：微信回调接口
 */
public class WXAPIEventHandler implements IWXAPIEventHandler, CallBack {
    private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";

    private Activity context;

    public WXAPIEventHandler(Activity context){
        this.context = context;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // transaction is the value WXActivity set on the request, echoed back, so it tells which
        // flow this response belongs to.
        String action = baseResp.transaction;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // For the two auth flows the refusal is shown to the user, and this handler is
                // given to the dialog as its CallBack, so broadcasting and finishing are left to
                // the dialog.
                if ("login".equals(action) || "getWxUserInfo".equals(action))
                    DialogUtils.showDialog(context, "用户拒绝授权", XDialog.STYLE_OK, this);
                else
                    callBack(null);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if ("login".equals(action) || "getWxUserInfo".equals(action))
                    DialogUtils.showDialog(context, "取消授权", XDialog.STYLE_OK, this);
                else
                    callBack(null);
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only auth responses carry a code. A successful share response takes the else
                // branch and just closes with an empty broadcast.
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    if ("login".equals(action))
                        login(resp.code);
                    else if ("getWxUserInfo".equals(action))
                        getWxUserInfo(resp.code);
                } else {
                    callBack(null);
                }
                break;
            default:
                callBack(null);
                break;
        }
    }

    @Override
    public void callBack(Object object) {
        // The extra's key depends on the result type. Null or any other type gives an intent that
        // carries only the action.
        Intent intent = new Intent();
        if (object instanceof User) {
            intent.putExtra("user", (User)object);
        }else if (object instanceof WxUserInfo) {
            intent.putExtra("wxUserInfo", (WxUserInfo)object);
        }
        intent.setAction("WXBroadcast");
        // Sending through LocalBroadcastManager and pinning the package keeps the result inside
        // this app, where WXActivity listens for "WXBroadcast".
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Finishing after the broadcast closes the callback activity whatever the outcome was.
        context.finish();
    }

    // 微信快捷登录
    private void login(String code) {
        // Passing this lets the result of exchanging the code come back through callBack.
        LoginUtils.loginByWeixin(code, WEIXIN_APP_ID, WEIXIN_SECRET, this);
    }

    // 微信授权
    private void getWxUserInfo(String code) {
        LoginUtils.getWxUserInfo(code, WEIXIN_APP_ID, WEIXIN_SECRET, this);
    }
}
