/*
 * Signs in with WeChat in chained requests. The authorization code is traded for an access token
 * and openid, those fetch the user info, and loginByWeixin then logs in through LoginService with
 * the returned unionid. Each step reports null on failure and does not continue the chain. The API
 * base is read from a system property on each call.
 */
package com.norrenor.m.utils;

import com.norrenor.m.model.WxUserInfo;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.LoginService;

import org.json.JSONObject;

/**
 * 功能：微信授权与微信帐号登录
 */
public class LoginUtils {
    /** 微信接口地址的设置项（系统属性），未设置时为微信的地址 */
    public static final String WX_SERVER_KEY = "wx.server";

    private static String wxServer() {
        return System.getProperty(WX_SERVER_KEY, "https://api.weixin.qq.com");
    }

    /** 以授权码换取微信用户信息，回调 WxUserInfo，失败时为 null */
    public static void getWxUserInfo(String code, String appId, String secret, final CallBack callBack) {
        HttpUtils.post(wxServer() + "/sns/oauth2/access_token", new CallBack<JSONObject>() {
            @Override
            public void callBack(JSONObject token) {
                // An error reply without access_token ends the chain here instead of calling the
                // userinfo endpoint.
                if (token == null || !token.has("access_token")) {
                    callBack.callBack(null);
                    return;
                }
                // JsonUtils.to maps the userinfo reply onto WxUserInfo and passes null through
                // when the request fails.
                HttpUtils.post(wxServer() + "/sns/userinfo", JsonUtils.to(WxUserInfo.class, callBack),
                        "access_token", token.optString("access_token"), "openid", token.optString("openid"));
            }
        }, "appid", appId, "secret", secret, "code", code, "grant_type", "authorization_code");
    }

    /** 以授权码对应的微信帐号登录，回调 User，失败时为 null */
    public static void loginByWeixin(String code, String appId, String secret, final CallBack callBack) {
        getWxUserInfo(code, appId, secret, new CallBack<WxUserInfo>() {
            @Override
            public void callBack(WxUserInfo wxUserInfo) {
                if (wxUserInfo == null) {
                    callBack.callBack(null);
                } else {
                    // The caller's callback is handed on unchanged, so LoginService's result goes
                    // straight to the caller.
                    LoginService.loginByAccount("wx", wxUserInfo.unionid, callBack);
                }
            }
        });
    }
}
