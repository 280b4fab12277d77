package com.alibaba.sdk.android.session.model;

/** Stand-in for the Taobao SDK's session. */
public interface Session {
    Object getUser();
}
