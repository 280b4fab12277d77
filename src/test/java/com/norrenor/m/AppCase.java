/*
 * Base class for Robolectric UI tests that run the app against a stub ShopServer. Before each test
 * it starts a new server from the stub data file on a free port and points the shop, WeChat and QQ
 * server properties at that server. After the test it clears those properties together with the
 * account and answer settings. The helpers drive views and then poll the paused main looper until
 * an asynchronous answer appears, so tests can wait for server replies. The sign-in runners step
 * through the fake WeChat and QQ screens and return the intent those screens hand back.
 */
package com.norrenor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrenor.m.model.User;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.LoginService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.wxapi.WXActivity;
import com.norrenor.m.wxapi.WXEntryActivity;
import com.norrenor.m.activity.HomeActivity;
import com.norrenor.m.activity.TencentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import shop.ShopServer;

/** Runs each test against a fresh stub shop server, with every server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * These are all the properties a test may set. stopServer clears every one of them, so a value
     * set inside one test, such as wx.account, never carries over into the next test.
     */
    private static final String[] SETTINGS = {"shop.server", "wx.server", "qq.server", "wx.account", "wx.answer", "qq.account"};
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose any free port, so url() is read only after construction.
        server = new ShopServer(0, Paths.get("stubs/shop/shop-data.txt"));
        // Only the three server URLs are set here. The account and answer settings stay unset,
        // which gives the default behaviour, unless a test sets them itself.
        for (String key : new String[]{"shop.server", "wx.server", "qq.server"}) {
            System.setProperty(key, server.url());
        }
    }

    @After
    public void stopServer() {
        // JUnit runs @After methods even when the test failed, so the server is stopped and the
        // properties are cleared on every outcome.
        server.stop();
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
    }

    /** Runs the main thread until the condition holds, as answers arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds. If the condition never holds, the loop ends and the test
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // This runs every task queued on the paused main looper, so callbacks posted by
            // network threads are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background threads time to post their answers, so the loop
                // does not spin.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so clicking a view with
        // nothing attached fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent next(Activity activity) {
        // This removes the next started intent from the shadow's queue. A second call returns the
        // one after it, or null when the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible,
        // before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The newest dialog, once it shows. */
    protected static Dialog dialog() {
        // This waits until some dialog has been shown and is still showing, then returns that same
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing XDialog with this message. */
    protected static Dialog expectDialog(String msg) {
        // The one-element array lets the lambda record its match, because captured locals must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // The loop scans every dialog shown so far, not only the latest, because a newer
            // dialog may sit on top of the expected one. Dialogs without R.id.tv_msg are skipped.
            // If several dialogs match, the last one in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View v = d.findViewById(R.id.tv_msg);
                if (d.isShowing() && v != null && msg.equals(((TextView) v).getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void expectToast(String msg) {
        // Only the most recent toast is compared, so an older toast with this message no longer
        // counts once another toast has appeared.
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes a service call and runs the main thread until its answer (null for a failure) arrives. */
    /** The screen closed, opened home and stored the user with this uid. */
    protected static void assertHomeOpened(Activity from, String uid) {
        // The check waits for the screen to finish first. Only then are the started intent and the
        // stored user checked.
        waitFor(from::isFinishing);
        assertEquals(HomeActivity.class.getName(), next(from).getComponent().getClassName());
        // The user is read back through UserService for the application context, so this checks
        // what was persisted rather than any state held by the activity.
        assertEquals(uid, UserService.getUser(RuntimeEnvironment.getApplication()).getUid());
    }

    /**
     * The callback is the list's add method, so only the first answer is returned even if more
     * arrive. List.add accepts null, so a failure answer also ends the wait.
     */
    protected static <T> T answer(Consumer<CallBack<T>> call) {
        List<T> answers = new ArrayList<>();
        call.accept(answers::add);
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Logs in through the app's login service and keeps the user, as LoginActivity does. */
    protected static User login(String name, String pwd) {
        User user = answer(callBack -> LoginService.loginByName(name, pwd, callBack));
        // This fails at once if the server rejects the name and password, before anything is
        // stored.
        assertTrue(user.isValid());
        // Tests build their screens after this call, so those screens find this user in storage.
        UserService.store(user, RuntimeEnvironment.getApplication());
        return user;
    }

    /** Runs the WeChat screen that an activity started; returns what it hands back. */
    protected static Intent runWeChat(Intent started) {
        // The fake WeChat flow uses two screens. WXActivity starts another activity, and that
        // activity's intent is given to a new WXEntryActivity. Only after that does WXActivity
        // finish with its result.
        assertEquals(WXActivity.class.getName(), started.getComponent().getClassName());
        WXActivity wx = start(WXActivity.class, started);
        // peek leaves the intent in the queue, so next(wx) below still returns it.
        waitFor(() -> shadowOf(wx).peekNextStartedActivity() != null);
        start(WXEntryActivity.class, next(wx));
        waitFor(wx::isFinishing);
        return shadowOf(wx).getResultIntent();
    }

    /** Runs the QQ screen that an activity started; returns what it hands back. */
    protected static Intent runQQ(Intent started) {
        assertEquals(TencentActivity.class.getName(), started.getComponent().getClassName());
        TencentActivity qq = start(TencentActivity.class, started);
        // Unlike the WeChat flow, no second screen is run here. The helper only waits for
        // TencentActivity to finish and then reads the result it set.
        waitFor(qq::isFinishing);
        return shadowOf(qq).getResultIntent();
    }
}
