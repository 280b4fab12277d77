package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.Remote;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat app on the device (not part of the SDK). Settings (system properties):
 * wx.installed=false makes it absent; wx.account is the signed-in WeChat account (an openid in the
 * stub server's data); wx.answer=denied or cancel makes it refuse an authorization request;
 * wx.server is the stub server that plays WeChat's servers and issues the authorization code.
 * It answers a request as WeChat does: by starting the app's .wxapi.WXEntryActivity with the response.
 */
class WXApp implements IWXAPI {
    private final Context context;
    private final String appId;

    WXApp(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        return !"false".equals(Remote.setting("wx.installed", "true"));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Bundle answer = new Bundle();
        answer.putString("_wx_transaction", req.transaction);
        // Every request other than authorization, a share included, is answered ERR_OK here with
        // no step in between, whereas WeChat first lets the user send or cancel a share.
        if (!(req instanceof SendAuth.Req)) {
            answer.putInt("_wx_errCode", BaseResp.ErrCode.ERR_OK);
            Remote.later(() -> answer(answer));
            return true;
        }
        answer.putString("_wx_type", "auth");
        answer.putString("_wx_state", ((SendAuth.Req) req).state);
        String refusal = Remote.setting("wx.answer", "ok");
        if (!"ok".equals(refusal)) {
            answer.putInt("_wx_errCode", "denied".equals(refusal) ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_USER_CANCEL);
            Remote.later(() -> answer(answer));
            return true;
        }
        String url = Remote.setting("wx.server", "https://open.weixin.qq.com") + "/connect/oauth2/authorize?appid="
                + Uri.encode(appId) + "&account=" + Uri.encode(Remote.setting("wx.account", ""));
        Remote.getJson(url, json -> {
            answer.putInt("_wx_errCode", json == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK);
            answer.putString("_wx_code", json == null ? null : json.optString("code"));
            answer(answer);
        });
        return true;
    }

    private void answer(Bundle answer) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(answer);
        context.startActivity(intent);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("_wx_errCode")) {
            return false;
        }
        BaseResp resp;
        if ("auth".equals(extras.getString("_wx_type"))) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = extras.getString("_wx_code");
            auth.state = extras.getString("_wx_state");
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = extras.getInt("_wx_errCode");
        resp.transaction = extras.getString("_wx_transaction");
        handler.onResp(resp);
        return true;
    }
}
