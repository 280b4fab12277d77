/*
 * Wraps the profile endpoints: fetch PersonInfo by uid, update one item, and bind or unbind a
 * third-party account. Each method posts its arguments as named fields, null ones included. The
 * callback receives either a PersonInfo or a status string.
 */
package com.norrenor.m.service;

import com.norrenor.m.model.PersonInfo;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;
import com.norrenor.m.utils.JsonUtils;

/**
 * 功能：个人资料与帐号绑定
 */
public class PersonalService {
    public static void getPersonInfo(String uid, CallBack<PersonInfo> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/person_info", JsonUtils.to(PersonInfo.class, callBack), "uid", uid);
    }

    /**
     * 修改一项资料：key 为 full_name、extension 或 tel（绑定手机号须带发到该号码的短信验证码）；
     * 回调 OK，EXIST（已被其它账号使用）或 CODEERROR（验证码有误）
     */
    public static void updatePersonInfo(String uid, String key, String value, String verificationCode, CallBack<String> callBack) {
        // The code field is null for name and invite-code edits; BindPhoneActivity sends the code
        // field's text, including when unbinding.
        HttpUtils.post(HttpUtils.server() + "/api/update_person", JsonUtils.to(String.class, callBack),
                "uid", uid, "key", key, "value", value, "code", verificationCode);
    }

    /** 绑定微信（wx）或QQ（qq）；回调 OK，或 EXIST（已被其它账号绑定） */
    public static void bindAccount(String uid, String type, String id, String openid, String nickname, String img,
                                   CallBack<String> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/bind", JsonUtils.to(String.class, callBack), "uid", uid,
                "type", type, "id", id, "openid", openid, "nickname", nickname, "img", img);
    }

    /**
     * Unlike bindAccount, this sends only the type and id, with no profile details.
     */
    public static void unbindAccount(String uid, String type, String id, CallBack<String> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/unbind", JsonUtils.to(String.class, callBack),
                "uid", uid, "type", type, "id", id);
    }
}
