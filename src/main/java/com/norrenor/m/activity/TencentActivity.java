/*
 * Bridges the Tencent SDK: onCreate starts either a QQ share or a QQ login, and this activity
 * receives every SDK callback itself. The action extra decides how onComplete treats a response.
 * For login, the openid is exchanged for a shop user. For getQQUserInfo there are two completions,
 * first the login and then the user-info request. For share, the page simply closes. Errors and
 * cancels finish without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.norrenor.m.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrenor.m.model.QQUserInfo;
import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.LoginService;
import com.norrenor.m.utils.JsonUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 功能：QQ登录、获取QQ用户信息、分享到QQ。
 * action 为 login 时返回 "user"，getQQUserInfo 时返回 "qqUserInfo"，share 时分享 "params"；取消或失败时不带结果返回
 */
public class TencentActivity extends Activity implements IUiListener {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private Tencent tencent;
    private String action;
    /** 获取用户信息时，登录已完成，下一个回调是用户信息 */
    private boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        action = getIntent().getStringExtra("action");
        if ("share".equals(action)) {
            tencent.shareToQQ(this, getIntent().getBundleExtra("params"), this);
        } else {
            // Both login and getQQUserInfo begin with a login that asks for get_user_info access.
            tencent.login(this, "get_user_info", this);
        }
    }

    @Override
    public void onComplete(Object response) {
        if ("login".equals(action)) {
            LoginService.loginByAccount("qq", tencent.getOpenId(), new CallBack<User>() {
                @Override
                public void callBack(User user) {
                    finishWith("user", user);
                }
            });
        } else if ("getQQUserInfo".equals(action) && !loggedIn) {
            // loggedIn separates the two completions of getQQUserInfo, so the next response is
            // read as the user-info JSON.
            loggedIn = true;
            new UserInfo(this, tencent.getQQToken()).getUserInfo(this);
        } else if ("getQQUserInfo".equals(action)) {
            QQUserInfo qqUserInfo = JsonUtils.fromJson((JSONObject) response, QQUserInfo.class);
            // The openid comes from the SDK session, not from the user-info response.
            qqUserInfo.openid = tencent.getOpenId();
            finishWith("qqUserInfo", qqUserInfo);
        } else {
            finish();
        }
    }

    @Override
    public void onError(UiError uiError) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    private void finishWith(String name, Serializable value) {
        Intent intent = new Intent();
        intent.putExtra(name, value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
