/*
 * Fields are filled by name from the QQ user-info JSON, and openid is set afterwards from the SDK
 * session.
 */
package com.norrenor.m.model;

import java.io.Serializable;

/**
 * 功能：QQ用户信息
 */
public class QQUserInfo implements Serializable {
    public String openid;
    public String nickname;
    public String figureurl_qq_2;
}
