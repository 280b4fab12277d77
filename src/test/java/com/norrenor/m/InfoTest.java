/*
 * Tests for the personal-info screen: showing the profile, editing the name and invite code,
 * binding a phone with an SMS code, binding and unbinding WeChat and QQ, changing the password,
 * and a failed fetch. Each test signs in a seeded user through login and builds InfoActivity. It
 * then uses edit or bind to open a sub-screen, run that screen, and feed its result back into
 * InfoActivity with receiveResult, as the system does when a started screen returns. All expected
 * values come from the stub server's data file.
 */
package com.norrenor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrenor.m.activity.BindPhoneActivity;
import com.norrenor.m.activity.ChangeInviteCodeActivity;
import com.norrenor.m.activity.ChangeNameActivity;
import com.norrenor.m.activity.ChangePasswordActivity;
import com.norrenor.m.activity.HomeActivity;
import com.norrenor.m.activity.InfoActivity;
import com.norrenor.m.service.PersonalService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.Consumer;
import java.util.function.Function;

public class InfoTest extends AppCase {
    private InfoActivity infoOf(String name, String pwd) {
        login(name, pwd);
        // The activity is built without an intent, so it relies on the user stored by login just
        // before.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Text in the phone row marks the profile fetch as done. Every row is read only after this
        // point.
        waitFor(() -> text(info, R.id.tv_phone).length() > 0);
        return info;
    }

    /** Clicks a row's button, runs the screen it opens with the given steps, and hands its result back. */
    private static <T extends Activity> void edit(InfoActivity info, int button, Class<T> type, Consumer<T> steps) {
        click(info, button);
        // The intent is kept so that receiveResult below pairs the result with the request
        // InfoActivity made.
        Intent intent = next(info);
        T screen = start(type, intent);
        steps.accept(screen);
        // The sub-screen's result code and intent are final only once it finishes.
        waitFor(screen::isFinishing);
        // Delivering the result to InfoActivity is what updates its rows. Without this step, the
        // screen never learns about the edit.
        shadowOf(info).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void rename(InfoActivity info, String name) {
        edit(info, R.id.btn_change_name, ChangeNameActivity.class, screen -> {
            type(screen, R.id.et_name, name);
            click(screen, R.id.tv_sure);
        });
        // The name row must change straight from the returned result, with no refetch.
        assertEquals(name, text(info, R.id.tv_name));
    }

    @Test
    public void infoShowsTheProfileWithUnsetFields() {
        // carol is the seeded user with no name, no WeChat and no QQ, and she has an inviter.
        // alice and bob cover the other cases.
        InfoActivity carol = infoOf("carol", "111111");
        assertEquals("13800000003", text(carol, R.id.tv_phone));
        assertEquals("未填写", text(carol, R.id.tv_name));
        assertEquals("C3003", text(carol, R.id.tv_invite_code));
        assertEquals("张三", text(carol, R.id.tv_inviter));
        assertEquals("未绑定", text(carol, R.id.tv_weixin));
        assertEquals("未绑定", text(carol, R.id.tv_qq));
        // Each infoOf call stores a different user and fetches again, so every screen shows the
        // user signed in last.
        InfoActivity bob = infoOf("bob", "654321");
        assertEquals("李四QQ", text(bob, R.id.tv_qq));
        InfoActivity alice = infoOf("alice", "123456");
        assertEquals("无", text(alice, R.id.tv_inviter));
        assertEquals("小张", text(alice, R.id.tv_weixin));
    }

    @Test
    public void changeNameAndInviteCodeWhichTheInviteLinkFollows() {
        InfoActivity info = infoOf("carol", "111111");
        // The rename is done before the invite-code change, so the final refetch checks that both
        // changes were kept.
        rename(info, "王五");
        edit(info, R.id.btn_change_invite_code, ChangeInviteCodeActivity.class, screen -> {
            // This first code is already used by another account. The screen shows the in-use
            // dialog and stays open for the second try inside the same edit.
            type(screen, R.id.et_invite_code, "B2002");
            click(screen, R.id.tv_sure);
            expectDialog("修改失败，已被其它账号使用");
            type(screen, R.id.et_invite_code, "WW888");
            click(screen, R.id.tv_sure);
        });
        assertEquals("WW888", text(info, R.id.tv_invite_code));
        // Home is built after the change, so the invite link it shares must carry the new code.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.invite);
        dialog().findViewById(R.id.iv_qq).performClick();
        assertTrue(next(home).getBundleExtra("params").getString("targetUrl").endsWith("invite_code=WW888"));
        // A fresh login and fetch shows that the server kept both changes, not only the screen.
        InfoActivity again = infoOf("carol", "111111");
        assertEquals("王五", text(again, R.id.tv_name));
        assertEquals("WW888", text(again, R.id.tv_invite_code));
    }

    @Test
    public void unbindThenBindAPhoneWithItsSmsCode() {
        InfoActivity info = infoOf("carol", "111111");
        // When a phone is already bound, the bind button unbinds it without any input.
        edit(info, R.id.btn_change_phone, BindPhoneActivity.class, screen -> click(screen, R.id.btn_bind_phone));
        assertEquals("未绑定", text(info, R.id.tv_phone));
        // The service is called directly with a null code for uid 3 (carol). The server answers
        // CODEERROR, which shows that binding needs an SMS code.
        String withoutCode = answer(callBack -> PersonalService.updatePersonInfo("3", "tel", "13900000005", null, callBack));
        assertEquals("CODEERROR", withoutCode);
        edit(info, R.id.btn_change_phone, BindPhoneActivity.class, screen -> {
            type(screen, R.id.et_phone_num, "13800000001");
            // This number is already bound to another account, so no code is sent and the in-use
            // dialog is shown.
            click(screen, R.id.btn_get_verification_code);
            expectDialog("该手机号已被其它账号绑定");
            type(screen, R.id.et_phone_num, "13900000005");
            click(screen, R.id.btn_get_verification_code);
            expectToast("验证码已发送");
            // smsCode reads the code the stub server issued for this number, so no real SMS is
            // involved.
            type(screen, R.id.et_verification_code, server.smsCode("13900000005"));
            click(screen, R.id.btn_bind_phone);
        });
        assertEquals("13900000005", text(info, R.id.tv_phone));
        // After a bind, the row's button turns back into the unbind action.
        assertEquals("解绑", text(info, R.id.btn_change_phone));
    }

    /** Clicks a bind button and hands back what the sign-in screen it opens returns. */
    private static void bind(InfoActivity info, int button, Function<Intent, Intent> signIn) {
        click(info, button);
        Intent intent = next(info);
        // RESULT_OK is always passed. The intent returned by the sign-in runner decides which
        // account is bound.
        shadowOf(info).receiveResult(intent, Activity.RESULT_OK, signIn.apply(intent));
    }

    /** Binds an account taken by another user, then a free one, unbinds it; a rename keeps each state. */
    private void bindAndUnbind(String setting, String taken, String free, int button, int row, String name,
                               String nickname, Function<Intent, Intent> signIn) {
        InfoActivity info = infoOf("carol", "111111");
        // The property chooses which account the fake sign-in reports. The first value is already
        // bound to another user.
        System.setProperty(setting, taken);
        bind(info, button, signIn);
        expectDialog("绑定失败，该" + name + "号已被其它账号绑定");
        System.setProperty(setting, free);
        bind(info, button, signIn);
        expectDialog("绑定" + name + "成功！");
        // rename waits for the name row, so the bind row is read only after InfoActivity has
        // handled a further result.
        rename(info, "王五");
        assertEquals(nickname, text(info, row));
        assertEquals("解绑", text(info, button));
        click(info, button);
        // The confirmation's OK button sends the unbind. Its success dialog then follows.
        expectDialog("确定要解除绑定该" + name + "号吗？").findViewById(R.id.tv_ok).performClick();
        expectDialog("解绑" + name + "成功！");
        rename(info, "赵六");
        assertEquals("未绑定", text(info, row));
        assertEquals("绑定", text(info, button));
    }

    @Test
    public void bindAndUnbindWeChatAndTheRowKeepsItsStateAfterARename() {
        // wxo-zhang is the account that WeChat login maps to uid 1. The stub reports 新朋友 as the
        // nickname of wxo-new.
        bindAndUnbind("wx.account", "wxo-zhang", "wxo-new", R.id.btn_change_weixin, R.id.tv_weixin, "微信", "新朋友",
                AppCase::runWeChat);
    }

    @Test
    public void bindAndUnbindQQAndTheRowKeepsItsStateAfterARename() {
        // QQ account 10001 signs in as uid 2, so it counts as taken. 10002 is free.
        bindAndUnbind("qq.account", "10001", "10002", R.id.btn_change_qq, R.id.tv_qq, "QQ", "QQ新人", AppCase::runQQ);
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        InfoActivity info = infoOf("carol", "111111");
        click(info, R.id.rl_change_password);
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, next(info));
        // A password shorter than six characters is rejected with a toast, and the screen stays
        // open for another try.
        type(screen, R.id.et_new_pwd, "abc");
        type(screen, R.id.et_new_pwd2, "abc");
        click(screen, R.id.btn_change_password);
        expectToast("密码长度小于6位");
        type(screen, R.id.et_new_pwd, "carol2026");
        type(screen, R.id.et_new_pwd2, "carol2026");
        click(screen, R.id.btn_change_password);
        waitFor(screen::isFinishing);
        // Signing in again through the service with the new password shows the server accepted it.
        // uid 3 is carol.
        assertEquals("3", login("carol", "carol2026").getUid());
    }

    @Test
    public void failedFetchShowsAnErrorWhoseDismissalClosesTheScreen() {
        login("carol", "111111");
        // The server is stopped after login, so a stored user exists but the profile fetch fails.
        server.stop();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Tapping OK on the error dialog must close the info screen as well.
        expectDialog("获取个人资料失败，请稍后重试").findViewById(R.id.tv_ok).performClick();
        waitFor(info::isFinishing);
    }
}
