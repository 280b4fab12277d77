package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.Remote;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's entry point, playing the QQ app as well. Settings (system properties):
 * qq.account is the QQ account signed in on the device; qq.server is the stub server that plays QQ's
 * servers. Login gives that account's openid; sharing completes at once.
 */
public class Tencent {
    private final String appId;
    private QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The scope is not sent anywhere here, whereas the SDK asks QQ to grant the permissions it
     * names.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Remote.getJson(Remote.setting("qq.server", "https://graph.qq.com") + "/qq/login?appid=" + Uri.encode(appId)
                + "&account=" + Uri.encode(Remote.setting("qq.account", "")), json -> {
            if (json == null) {
                listener.onError(new UiError(-1, "login failed", null));
            } else {
                token = new QQToken(json.optString("openid"), json.optString("access_token"));
                listener.onComplete(json);
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Remote.later(() -> listener.onComplete(new JSONObject()));
    }

    public String getOpenId() {
        return token == null ? null : token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
