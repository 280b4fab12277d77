package com.alibaba.sdk.android;

import com.alibaba.sdk.android.login.LoginService;

/**
 * Stand-in for the Taobao (Alibaba) SDK entry point: only what the app compiles against. Its login
 * service is not available here, so every login fails.
 */
public final class AlibabaSDK {
    private AlibabaSDK() {
    }

    public static <T> T getService(Class<T> type) {
        if (type != LoginService.class) {
            return null;
        }
        LoginService service = (activity, callback) -> callback.onFailure(-1, "Taobao login is not available");
        return type.cast(service);
    }
}
