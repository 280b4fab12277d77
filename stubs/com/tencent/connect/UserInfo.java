package com.tencent.connect;

import android.content.Context;
import android.net.Uri;

import com.tencent.Remote;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Stand-in for the QQ SDK's user-info call: asks the stub server (setting qq.server) for nickname and figureurl_qq_2. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        // Unlike the QQ SDK's get_user_info call, this stub queries /qq/user_info on the qq.server
        // host.
        Remote.getJson(Remote.setting("qq.server", "https://graph.qq.com") + "/qq/user_info?access_token="
                + Uri.encode(token.getAccessToken()) + "&openid=" + Uri.encode(token.getOpenId()), json -> {
            if (json == null) {
                listener.onError(new UiError(-1, "user info failed", null));
            } else {
                listener.onComplete(json);
            }
        });
    }
}
