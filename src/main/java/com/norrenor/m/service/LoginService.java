/*
 * Three login routes: name and password, phone and SMS code, or a bound third-party id. Each posts
 * to the server and turns the reply into a User for the callback. The shorter loginBySms passes a
 * null invite code.
 */
package com.norrenor.m.service;

import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;
import com.norrenor.m.utils.JsonUtils;

/**
 * 功能：登录
 */
public class LoginService {
    public static void loginByName(String name, String pwd, CallBack<User> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/login", JsonUtils.to(User.class, callBack), "name", name, "pwd", pwd);
    }

    public static void loginBySms(String phoneNum, String verificationCode, CallBack<User> callBack) {
        loginBySms(phoneNum, verificationCode, null, callBack);
    }

    /** 带邀请码时，未注册的手机号以该邀请码注册后登录 */
    public static void loginBySms(String phoneNum, String verificationCode, String inviteCode, CallBack<User> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/login_sms", JsonUtils.to(User.class, callBack),
                "phone", phoneNum, "code", verificationCode, "invite_code", inviteCode);
    }

    /** 以绑定的第三方帐号登录：type 为 wx、qq 或 baixing */
    public static void loginByAccount(String type, String id, CallBack<User> callBack) {
        // For qq the id is the QQ openid; for baixing it is the authorization code taken from the
        // redirect.
        HttpUtils.post(HttpUtils.server() + "/api/login_account", JsonUtils.to(User.class, callBack), "type", type, "id", id);
    }
}
