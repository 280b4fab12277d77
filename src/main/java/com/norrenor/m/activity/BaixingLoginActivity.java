/*
 * Runs the Baixing sign-in page in a WebView and watches each navigation. When the page redirects
 * to the callback address carrying a code query parameter, the code is sent to the account-login
 * endpoint and the reply arrives in callBack. A valid user is stored, the home page is opened, and
 * every page in LoginActivity.activities is finished along with this one. Otherwise a dialog
 * explains the failure.
 */
package com.norrenor.m.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrenor.m.R;
import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.LoginService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.utils.HttpUtils;

/**
 * 功能：百姓网登录。网页登录后跳转到带授权码的地址，以授权码登录商城，然后关闭登录页面进入首页
 */
public class BaixingLoginActivity extends BaseActivity implements CallBack<User> {
    private static final String REDIRECT_URI = "http://shop.example/baixing/callback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baixing_login_activity);
        WebView webView = (WebView) findViewById(R.id.baixing_login_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String code = Uri.parse(url).getQueryParameter("code");
                // Other navigations load normally in the WebView, including the callback address
                // when it has no code; returning true stops the callback page itself from loading.
                if (!url.startsWith(REDIRECT_URI) || code == null) {
                    return false;
                }
                DialogUtils.showLoadingDialog(BaixingLoginActivity.this, false, "正在登录...");
                LoginService.loginByAccount("baixing", code, BaixingLoginActivity.this);
                return true;
            }
        });
        webView.loadUrl(HttpUtils.server() + "/baixing/login?redirect_uri=" + Uri.encode(REDIRECT_URI));
    }

    @Override
    public void callBack(User user) {
        DialogUtils.dismissLoadingDialog();
        if (user != null && user.isValid()) {
            UserService.store(user, this);
            startActivity(new Intent(this, HomeActivity.class));
            for (Activity activity : LoginActivity.activities) {
                activity.finish();
            }
            finish();
        } else {
            // A null user is shown as a general failure, and a user whose status is not OK as an
            // unbound Baixing account.
            DialogUtils.showDialog(this, user == null ? "貌似出了一点小故障,请稍后再试" : "当前百姓网帐号尚未绑定任何帐号");
        }
    }
}
