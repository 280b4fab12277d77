/*
 * Robolectric tests that drive the account screens end to end against a running ShopServer:
 * password and SMS login, registration, password reset, quick login, the update prompt and
 * navigation from the home screen. They use the inherited helpers and the server field, and read
 * the SMS codes the server issued straight from it. Several steps also switch the server's data or
 * stop it to cover failure paths.
 */
package com.norrenor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.norrenor.m.activity.HomeActivity;
import com.norrenor.m.activity.InfoActivity;
import com.norrenor.m.activity.LoginActivity;
import com.norrenor.m.activity.OrderActivity;
import com.norrenor.m.activity.QuickLoginActivity;
import com.norrenor.m.activity.RegActivity;
import com.norrenor.m.activity.ResetPasswordActivity;
import com.norrenor.m.activity.SearchActivity;
import com.norrenor.m.dialog.UpdateDialog;
import com.norrenor.m.model.User;
import com.norrenor.m.service.RegService;
import com.norrenor.m.service.VerificationService;
import com.norrenor.m.widget.InviteDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import shop.ShopServer;

public class AccountsTest extends AppCase {
    private LoginActivity loginScreen() {
        // setup runs the activity through its whole start-up lifecycle before any view is touched.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Asks for an SMS code on a screen and returns the code the phone received. */
    private String getCode(Activity screen, String phone) {
        type(screen, R.id.et_phone_num, phone);
        click(screen, R.id.btn_get_verification_code);
        // The toast confirms the server answered OK before the code is read.
        expectToast("验证码已发送");
        // The code comes from the server rather than the screen, because the app only ever
        // receives OK.
        return server.smsCode(phone);
    }

    @Test
    public void passwordLoginOpensHomeAndStoresTheUser() {
        LoginActivity login = loginScreen();
        type(login, R.id.et_name, "alice");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_normal_login);
        assertHomeOpened(login, "1");
    }

    @Test
    public void passwordLoginReportsEmptyNameWrongPasswordAndServerDown() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_normal_login);
        expectToast("请输入用户名");
        type(login, R.id.et_name, "alice");
        type(login, R.id.et_pwd, "wrong1");
        click(login, R.id.btn_normal_login);
        expectDialog("用户名或密码错误");
        // With the server down the request fails, and the screen shows the generic error dialog.
        server.stop();
        click(login, R.id.btn_normal_login);
        expectDialog("貌似出了一点小故障,请稍后再试");
        // A failed login keeps the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void tabsSwitchBetweenPasswordAndSmsLogin() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_sms_login);
        assertEquals(View.GONE, login.findViewById(R.id.normal_login_content).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sms_login_content).getVisibility());
        click(login, R.id.tv_normal_login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.normal_login_content).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.sms_login_content).getVisibility());
    }

    @Test
    public void smsLoginCountsDownAndLogsInWithTheCode() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_sms_login);
        String code = getCode(login, "13800000002");
        Button button = login.findViewById(R.id.btn_get_verification_code);
        assertFalse(button.isEnabled());
        // Advances the main looper clock by two seconds so CountDownUtil ticks. The pattern
        // accepts any remaining time from 50 to 59 seconds, so exact tick timing does not matter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.getText().toString().matches("5\\d秒后重发"));

        // Picks a wrong code that always differs from the real one: 111111 when the real code
        // happens to be 000000, otherwise 000000.
        type(login, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        click(login, R.id.btn_sms_login);
        expectDialog("您输入的验证码有误");
        type(login, R.id.et_verification_code, code);
        click(login, R.id.btn_sms_login);
        assertHomeOpened(login, "2");

        String sent = answer(callBack -> VerificationService.getVerificationCode("13800000002", "login", callBack));
        assertEquals("OK", sent);
        // Checks that the reported status is not the code that was just sent.
        assertNotEquals(server.smsCode("13800000002"), sent);
    }

    @Test
    public void smsCodeForUnknownOrSharedPhoneShowsADialogAndStopsTheCountdown() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_sms_login);
        type(login, R.id.et_phone_num, "13900000000");
        click(login, R.id.btn_get_verification_code);
        expectDialog("当前手机号码尚未注册");
        // An enabled button after the NONE reply shows that the countdown was stopped.
        assertTrue(login.findViewById(R.id.btn_get_verification_code).isEnabled());
        type(login, R.id.et_phone_num, "13800000009");
        click(login, R.id.btn_get_verification_code);
        expectDialog("当前手机号绑定了多个帐号");
    }

    @Test
    public void storedUserSkipsLogin() {
        // The stored user lets a fresh login screen go straight to home.
        login("alice", "123456");
        assertHomeOpened(loginScreen(), "1");
    }

    @Test
    public void updatePromptShowsForANewerVersionAndOpensItsUrl() {
        LoginActivity login = loginScreen();
        // The stock server data offers a newer version than the app, so building the login screen
        // brings up the UpdateDialog.
        Dialog update = dialog();
        assertTrue(update instanceof UpdateDialog);
        update.findViewById(R.id.btn_ok).performClick();
        // Pressing OK must start an ACTION_VIEW intent for the url from the version reply.
        Intent view = next(login);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://shop.example/apps/m-3.apk", view.getDataString());
    }

    @Test
    public void noUpdatePromptWhenTheServerHasThisVersion() throws Exception {
        // Restarts the server on a temporary copy of the stub data in which only the version line
        // is changed, before any screen is built.
        server.stop();
        Path data = Files.createTempFile("shop", ".txt");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(Paths.get("stubs/shop/shop-data.txt")).replace("version\tcode=3", "version\tcode=2"));
        server = new ShopServer(0, data);
        // HttpUtils.server reads this property on every call, so the new screen's check reaches
        // the new server.
        System.setProperty("shop.server", server.url());
        loginScreen();
        String[] version = new String[1];
        // Waiting for a reply from the same endpoint the screen queries gives the screen's own
        // check time to arrive before asserting that no dialog appeared.
        com.norrenor.m.utils.HttpUtils.post(server.url() + "/api/version", json -> version[0] = String.valueOf(json));
        waitFor(() -> version[0] != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerThenLogInAsTheNewUser() {
        // Registration without a code is rejected with CODEERROR before the UI steps start.
        User withoutCode = answer(callBack -> RegService.regByPhone("13900000001", null, "abcdef", "A1001", callBack));
        assertEquals("CODEERROR", withoutCode.getStatus());

        LoginActivity login = loginScreen();
        click(login, R.id.tv_reg);
        Intent toReg = next(login);
        RegActivity reg = start(RegActivity.class, toReg);
        // getCode works on the registration screen as well, since it only needs the shared phone
        // and button ids.
        type(reg, R.id.et_verification_code, getCode(reg, "13900000001"));
        type(reg, R.id.et_pwd, "abcdef");
        // Deliberately mismatched second password, checked on the screen before any request.
        type(reg, R.id.et_pwd2, "abcdeg");
        // An unknown invite code is rejected by the server and reported in a dialog.
        type(reg, R.id.et_invite_code, "ZZZ");
        click(reg, R.id.btn_reg);
        expectToast("两次输入密码不一致");
        type(reg, R.id.et_pwd2, "abcdef");
        click(reg, R.id.btn_reg);
        expectDialog("邀请码不存在");
        type(reg, R.id.et_invite_code, "A1001");
        click(reg, R.id.btn_reg);
        // Confirming the success dialog is what finishes the registration screen.
        expectDialog("注册成功").findViewById(R.id.tv_ok).performClick();
        waitFor(reg::isFinishing);
        // Robolectric does not pass results between activities by itself, so the registration
        // result is handed to the login screen here.
        shadowOf(login).receiveResult(toReg, 0, shadowOf(reg).getResultIntent());
        assertHomeOpened(login, "6");
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_reset_password);
        Intent toReset = next(login);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, toReset);
        type(reset, R.id.et_verification_code, getCode(reset, "13800000003"));
        type(reset, R.id.et_new_pwd, "newpass");
        type(reset, R.id.et_new_pwd2, "newpass");
        click(reset, R.id.btn_reset);
        expectDialog("密码已找回").findViewById(R.id.tv_ok).performClick();
        // The reset screen finishes only after its success dialog is confirmed.
        waitFor(reset::isFinishing);
        // The result is delivered by hand, as in the registration test.
        shadowOf(login).receiveResult(toReset, 0, shadowOf(reset).getResultIntent());
        assertHomeOpened(login, "3");
    }

    @Test
    public void quickLoginFromTheLoginScreenRegistersANewPhoneUnderTheInviteCode() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_quick_login);
        QuickLoginActivity quick = start(QuickLoginActivity.class, next(login));
        click(quick, R.id.btn_get_verification_code);
        // An empty phone number is rejected on the screen before any request is made.
        expectToast("请输入手机号码");
        type(quick, R.id.et_verification_code, getCode(quick, "13900000002"));
        type(quick, R.id.et_invite_code, "ZZZ");
        click(quick, R.id.btn_login);
        // The invite code is checked on login here too, not only on the registration screen.
        expectDialog("邀请码不存在");
        type(quick, R.id.et_invite_code, "B2002");
        click(quick, R.id.btn_login);
        assertHomeOpened(quick, "6");
    }

    @Test
    public void homeOpensSearchOrdersInfoAndTheInviteDialog() {
        login("alice", "123456");
        // Built after login stores the user, so the home screen has a signed-in user.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.tv_search);
        // Each tab is checked through the component of the intent it starts, without running the
        // target screen.
        assertEquals(SearchActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.order);
        assertEquals(OrderActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.info);
        assertEquals(InfoActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.invite);
        // The invite entry opens a dialog in place instead of starting a screen.
        assertTrue(dialog() instanceof InviteDialog);
    }
}
