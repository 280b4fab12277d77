package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;

/** Stand-in for the Taobao SDK's login service. */
public interface LoginService {
    void showLogin(Activity activity, LoginCallback callback);
}
