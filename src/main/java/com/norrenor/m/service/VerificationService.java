/*
 * Posts the phone number and the request type to /api/verification_code and passes the server's
 * status string straight to the callback. FAIL stands in for every transport or parse failure.
 */
package com.norrenor.m.service;

import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;

import org.json.JSONObject;

/**
 * 功能：发送短信验证码。回调 OK（已发送；验证码只发到手机，随后的请求带上它，由服务器核对），
 * 或 NONE（未注册）、MORE（多个帐号）、PHONENUMEXIST（已注册）；
 * 调用方直接匹配结果，所以失败时回调 FAIL 而不是 null。
 */
public class VerificationService {
    /** type 为 login（须已注册）或 reg（须未注册） */
    public static void getVerificationCode(String phoneNum, String type, final CallBack<String> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/verification_code", new CallBack<JSONObject>() {
            @Override
            public void callBack(JSONObject json) {
                // A reply without a status key yields optString's default, which is neither FAIL
                // nor a known status.
                callBack.callBack(json == null ? "FAIL" : json.optString("status"));
            }
        }, "phone", phoneNum, "type", type);
    }
}
