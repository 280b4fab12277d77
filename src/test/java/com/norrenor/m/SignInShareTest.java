/*
 * Tests third-party sign-in from the login screen (WeChat, QQ and the web login page) and the
 * share flows from home. signIn builds LoginActivity, taps a button and runs the fake sign-in
 * screen with the AppCase runners. It then delivers that screen's intent with RESULT_OK. The
 * wx.account, wx.answer and qq.account properties choose what the stubs report, and AppCase clears
 * them after each test.
 */
package com.norrenor.m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;

import com.norrenor.m.activity.BaixingLoginActivity;
import com.norrenor.m.activity.HomeActivity;
import com.norrenor.m.activity.LoginActivity;
import com.norrenor.m.model.Goods;
import com.norrenor.m.model.User;
import com.norrenor.m.utils.JsonUtils;
import com.norrenor.m.widget.ShareWindow;
import com.norrenor.m.wxapi.WXActivity;
import com.norrenor.m.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

public class SignInShareTest extends AppCase {
    /** Taps a sign-in button on the login screen and hands back what the screen it opens returns. */
    private static LoginActivity signIn(int button, Function<Intent, Intent> signIn) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, button);
        Intent intent = next(login);
        // RESULT_OK is always passed. The content of the returned intent decides whether a user is
        // signed in.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, signIn.apply(intent));
        return login;
    }

    @Test
    public void weChatLoginWithABoundAccountOpensHome() {
        System.setProperty("wx.account", "wxo-zhang");
        // wxo-zhang is bound to uid 1, so home opens with that user stored.
        assertHomeOpened(signIn(R.id.btn_weixin_login, AppCase::runWeChat), "1");
    }

    @Test
    public void weChatLoginWithAnUnboundAccountSaysSo() {
        System.setProperty("wx.account", "wxo-new");
        signIn(R.id.btn_weixin_login, AppCase::runWeChat);
        // For an account bound to no user, the dialog is shown and no screen is opened.
        expectDialog("当前微信号尚未绑定任何帐号,请尝试使用手机验证码登录或注册新帐号");
    }

    @Test
    public void weChatDenialShowsADialogAndReturnsNoUser() {
        System.setProperty("wx.answer", "denied");
        // A custom runner is used instead of runWeChat, because the denial dialog must be
        // dismissed before WXActivity finishes.
        LoginActivity login = signIn(R.id.btn_weixin_login, intent -> {
            WXActivity wx = start(WXActivity.class, intent);
            waitFor(() -> shadowOf(wx).peekNextStartedActivity() != null);
            start(WXEntryActivity.class, next(wx));
            expectDialog("用户拒绝授权").findViewById(R.id.tv_ok).performClick();
            waitFor(wx::isFinishing);
            assertNull(shadowOf(wx).getResultIntent().getSerializableExtra("user"));
            return shadowOf(wx).getResultIntent();
        });
        // The login screen stays open after a denial.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void weChatLoginIgnoresAUserBroadcastByAnotherApp() throws Exception {
        // WXActivity is started directly for login, so the test does not depend on any earlier
        // screen.
        WXActivity wx = start(WXActivity.class, new Intent().putExtra("action", "login"));
        User forged = JsonUtils.fromJson(new JSONObject("{\"status\":\"OK\",\"uid\":\"1\"}"), User.class);
        // A User built from JSON is broadcast on the WXBroadcast action from outside the WeChat
        // flow. WXActivity must not finish because of it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WXBroadcast").putExtra("user", forged));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wx.isFinishing());
    }

    @Test
    public void qqLoginWithABoundAccountOpensHome() {
        System.setProperty("qq.account", "10001");
        // QQ account 10001 is bound to uid 2.
        assertHomeOpened(signIn(R.id.btn_qq_login, AppCase::runQQ), "2");
    }

    @Test
    public void qqLoginWithAnUnboundAccountSaysSo() {
        System.setProperty("qq.account", "10002");
        signIn(R.id.btn_qq_login, AppCase::runQQ);
        expectDialog("当前QQ号尚未绑定任何帐号,请尝试使用手机验证码登录或注册新帐号");
    }

    @Test
    public void baixingLoginOpensHomeAndClosesTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_baixing_login);
        BaixingLoginActivity baixing = start(BaixingLoginActivity.class, next(login));
        WebView web = baixing.findViewById(R.id.baixing_login_webview);
        // The query of the loaded page is only redirect_uri=..., so the remaining text is the
        // still-encoded value, which is sent back unchanged.
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String redirect = page.getQuery().substring("redirect_uri=".length());
        // The form is posted straight to the stub server with HttpURLConnection, because the
        // shadow WebView loads no pages.
        HttpURLConnection form = (HttpURLConnection) new URL(page, "/baixing/login").openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            // %40 is the URL-encoded at sign in the account name.
            out.write(("account=zhang%40baixing&pwd=bx123456&redirect_uri=" + redirect).getBytes());
        }
        assertEquals(302, form.getResponseCode());
        // The redirect target is handed to the WebViewClient as if the page had navigated there.
        // true means the app took over that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location")));
        assertHomeOpened(baixing, "1");
        // A successful web login also closes the login screen underneath.
        assertTrue(login.isFinishing());
    }

    @Test
    public void inviteDialogSharesTheInviteLinkToQQWeChatAndMoments() throws Exception {
        login("alice", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // alice's invite link carries her code A1001. The name parameter is URL-encoded.
        String link = "http://shop.example/setapp/yaoqing.php?name=%E7%94%B5%E5%95%86%E4%BA%91&invite_code=A1001";
        click(home, R.id.invite);
        dialog().findViewById(R.id.iv_qq).performClick();
        Intent qq = next(home);
        assertEquals(link, qq.getBundleExtra("params").getString("targetUrl"));
        // The QQ result is fed back before the next share, as it would be if returning from QQ.
        shadowOf(home).receiveResult(qq, Activity.RESULT_OK, runQQ(qq));

        // The image sent to WeChat must equal the stub's icon file byte for byte.
        byte[] icon = Files.readAllBytes(Paths.get("stubs/shop/files/apps/i/icon.png"));
        // Pass 0 uses the chat target (iv_wx) and pass 1 uses moments (iv_pyq). The loop index is
        // also the type expected in the params.
        for (int type = 0; type < 2; type++) {
            click(home, R.id.invite);
            dialog().findViewById(type == 0 ? R.id.iv_wx : R.id.iv_pyq).performClick();
            // The WeChat share intent appears later than the QQ one, so the test waits for it
            // rather than reading it at once.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent wx = next(home);
            Bundle params = wx.getBundleExtra("params");
            assertEquals(link, params.getString("url"));
            assertEquals(type, params.getInt("type"));
            assertArrayEquals(icon, params.getByteArray("img"));
            shadowOf(home).receiveResult(wx, 1, runWeChat(wx));
        }
    }

    @Test
    public void shareWindowSharesAGoodsLinkInBothFormsAndUndimsWhenClosed() {
        login("alice", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The goods object is built by hand with only the fields the share window reads.
        Goods goods = new Goods();
        goods.ID = "103";
        goods.sp_name = "长款连衣裙";
        goods.sp_description = "";
        goods.sp_img = "http://shop.example/img/goods-b.png";

        ShareWindow detail = new ShareWindow(home, goods, false);
        detail.showAtLocation(home.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Showing the window dims home to 0.4 alpha.
        assertEquals(0.4f, home.getWindow().getAttributes().alpha, 0);
        detail.getContentView().findViewById(R.id.iv_qq).performClick();
        // Choosing a share target closes the window, and home's alpha returns to 1.
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0);
        Bundle qq = next(home).getBundleExtra("params");
        // The detail form shares the Detail/id/103 page with w=1, and uses the goods name as the
        // QQ summary.
        assertEquals("http://www.shop.example/goods/Detail/id/103?w=1", qq.getString("targetUrl"));
        assertEquals("长款连衣裙", qq.getString("summary"));

        // Passing true selects the popularize form. It differs in its title and in the shape of
        // the link it shares.
        ShareWindow popularize = new ShareWindow(home, goods, true);
        popularize.showAtLocation(home.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertEquals("推广至", ((android.widget.TextView) popularize.getContentView().findViewById(R.id.tv_title)).getText());
        popularize.getContentView().findViewById(R.id.iv_wx).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Bundle wx = next(home).getBundleExtra("params");
        assertEquals("http://www.shop.example/goods/id103.html?w=1", wx.getString("url"));
        // Only the presence of image bytes is checked here, not their content.
        assertTrue(wx.getByteArray("img").length > 0);
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0);
    }
}
