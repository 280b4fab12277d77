/*
 * Posts phone, SMS code, password and invite code to the registration endpoint and returns a User
 * whose status tells the outcome, so callers check isValid as well as null.
 */
package com.norrenor.m.service;

import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;
import com.norrenor.m.utils.JsonUtils;

/**
 * 功能：注册。status 为 OK、CODEERROR（验证码有误）、RECOMCODENONE（邀请码不存在）或其它失败
 */
public class RegService {
    public static void regByPhone(String phoneNum, String verificationCode, String pwd, String inviteCode, CallBack<User> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/reg", JsonUtils.to(User.class, callBack),
                "phone", phoneNum, "code", verificationCode, "pwd", pwd, "invite_code", inviteCode);
    }
}
