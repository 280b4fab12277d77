/*
 * Serializable so it can travel in intents between the profile pages; ChangeNameActivity reads and
 * writes its public fields by name.
 */
package com.norrenor.m.model;

import java.io.Serializable;

/**
 * 功能：个人资料
 */
public class PersonInfo implements Serializable {
    public String tel;
    public String full_name;
    /** 邀请码 */
    public String extension;
    /** 邀请人 */
    public String recomm_name;
    public String wx_nickname;
    public String qq_openid;
    public String qq_nickname;
}
