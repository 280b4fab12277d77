/*
 * A manual launcher. It resolves the launcher activity declared for this package through the
 * package manager and builds it with Robolectric, then idles the main looper once so that queued
 * startup work runs before the screen is read. print walks the view tree depth first and writes
 * out visible text and image views. The decor view is then drawn into a bitmap using native
 * graphics mode.
 */
package com.norrenor.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import shop.ShopServer;

/**
 * Starts the app as a user would (README): the stub shop server runs, the app's server settings
 * point at it, and Robolectric launches the manifest's launcher activity. Prints what the screen
 * shows and saves it as target/screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // The port system property fixes the port. Without it, 0 lets the server choose a free
        // one.
        ShopServer server = new ShopServer(Integer.getInteger("port", 0), Paths.get("stubs/shop/shop-data.txt"));
        for (String key : new String[]{"shop.server", "wx.server", "qq.server"}) {
            System.setProperty(key, server.url());
        }
        System.out.println("Stub shop server: " + server.url());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This takes the first activity that answers ACTION_MAIN with the launcher category in
        // this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // This runs a single idle pass, so the output shows the screen as it stands after the work
        // queued at startup.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(screen, "  ");
        // The bitmap uses the decor view's laid-out size, which setup() computed.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not visible, or that has zero width, is skipped along with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        // Text views print their text, but only when it is non-empty. Image views, and views whose
        // class name starts with in.srain, print their size instead. Other views print nothing,
        // but their children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView || view.getClass().getName().startsWith("in.srain")) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list in
                // tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
