/*
 * Serializable holder of a WeChat user's ids, nickname and avatar address.
 */
package com.norrenor.m.model;

import java.io.Serializable;

/**
 * 功能：微信用户信息
 */
public class WxUserInfo implements Serializable {
    public String unionid;
    public String openid;
    public String nickname;
    public String headimgurl;
}
