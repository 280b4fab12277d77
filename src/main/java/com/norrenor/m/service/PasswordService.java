/*
 * Posts all four fields to the reset endpoint, with the unused pair left null, and passes the
 * reply string, such as OK, to the callback.
 */
package com.norrenor.m.service;

import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;
import com.norrenor.m.utils.JsonUtils;

/**
 * 功能：设置密码。uid 为 null 时凭手机号和短信验证码找回，否则修改该用户的密码
 */
public class PasswordService {
    public static void resetPassword(String uid, String phoneNum, String verificationCode, String pwd, CallBack<String> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/reset_password", JsonUtils.to(String.class, callBack),
                "uid", uid, "phone", phoneNum, "code", verificationCode, "pwd", pwd);
    }
}
