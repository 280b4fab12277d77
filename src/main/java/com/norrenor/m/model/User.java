/*
 * Server reply for login or registration. isValid compares status with OK ignoring case, so a null
 * status counts as invalid. Only extension can be changed locally, and the whole object is stored
 * through UserService.
 */
package com.norrenor.m.model;

import java.io.Serializable;

/**
 * 功能：登录或注册后服务器返回的用户，status 为 OK 时有效
 */
public class User implements Serializable {
    private String status;
    private String uid;
    private String id62;
    private String extension;

    public boolean isValid() {
        return "OK".equalsIgnoreCase(status);
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    /** 邀请码 */
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** 分享链接中标识用户的编号 */
    public String getId62() {
        return id62;
    }
}
