/*
 * Exercises the app's custom widgets under Robolectric. The category window and dialog are checked
 * through their callbacks, the rating bar through its child views, and the two text views through
 * rendered pixels. Pixel checks paint onto white, so any pixel that is not exactly Color.WHITE is
 * the widget's own drawing.
 */
package com.norrenor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.norrenor.m.widget.CategoryWindow;
import com.norrenor.m.widget.RatingBar;
import com.norrenor.m.widget.StrikeTextView;
import com.norrenor.m.widget.TitleTextView;
import com.norrenor.m.widget.XDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode makes Canvas really rasterize into the bitmap, which the pixel tests rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs force the view to width by height before layout at the origin, so tests can
     * address pixels by fixed coordinates.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void categoryWindowReportsThePickedIndexAndCloses() {
        List<Integer> picked = new ArrayList<>();
        CategoryWindow window = new CategoryWindow(activity, picked::add);
        window.showAsDropDown(activity.getWindow().getDecorView());
        ((RadioButton) window.getContentView().findViewById(R.id.rb_7)).setChecked(true);
        // Checking rb_7 must report 7 exactly once, and the window must close by itself.
        assertEquals(List.of(7), picked);
        assertFalse(window.isShowing());
    }

    @Test
    public void xDialogReportsOkCancelAndMinusOne() {
        List<Object> buttons = new ArrayList<>();
        // 0 stands for closing by dismiss with no button, which must report -1.
        int[] closers = {R.id.tv_ok, R.id.tv_cancel, 0};
        for (int closer : closers) {
            XDialog dialog = new XDialog(activity, "标题", "内容", null, null, XDialog.STYLE_OK_CANCEL, buttons::add);
            dialog.show();
            if (closer == 0) {
                dialog.dismiss();
            } else {
                dialog.findViewById(closer).performClick();
            }
            // Runs what the click or dismiss posted to the main thread, so each answer is recorded
            // before the next dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(XDialog.OK, XDialog.CANCEL, -1), buttons);
    }

    @Test
    public void ratingBarDrawsFullStarsAndOneHalfStarOverTheOutlines() {
        RatingBar bar = new RatingBar(activity);
        bar.setNumStars(5);
        bar.setRating(2.3f);
        ViewGroup outlines = (ViewGroup) bar.getChildAt(0);
        ViewGroup rating = (ViewGroup) bar.getChildAt(1);
        assertEquals(5, outlines.getChildCount());
        // Rating 2.3 gives two full stars and a half star for the remainder, so three children
        // over five outlines.
        assertEquals(3, rating.getChildCount());
        int[] expected = {R.drawable.star_all, R.drawable.star_all, R.drawable.star_half};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], shadowOf(((ImageView) rating.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        // A whole rating adds no half star: 2.0 leaves exactly two children.
        bar.setRating(2f);
        assertEquals(2, rating.getChildCount());
    }

    @Test
    public void strikeTextViewDrawsALineAcrossTheMiddle() {
        StrikeTextView view = new StrikeTextView(activity);
        view.setTextColor(Color.BLACK);
        // In the 40-pixel-high bitmap the middle row is y = 20; sampling x = 0, 10, … 90 checks
        // that the line spans the width.
        Bitmap bitmap = draw(view, 100, 40);
        for (int x = 0; x < 100; x += 10) {
            assertNotEquals(Color.WHITE, bitmap.getPixel(x, 20));
        }
        // A point near the top stays white, so the view is not simply filled.
        assertEquals(Color.WHITE, bitmap.getPixel(50, 5));
    }

    @Test
    public void titleTextViewDrawsARedBadgeAndWrapsTheText() {
        TitleTextView view = new TitleTextView(activity);
        view.setTextSize(20);
        view.setTextColor(Color.BLACK);
        view.setText("连衣裙连衣裙连衣裙连衣裙");
        view.setTitle("天猫");
        Bitmap bitmap = draw(view, 120, 120);
        int red = 0;
        boolean secondLine = false;
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 60; y++) {
                // Counts pixels of exactly 0xFFC8120E in the top-left 40 by 20 area; more than 100
                // of those 800 must match.
                red += y < 20 && x < 40 && bitmap.getPixel(x, y) == 0xFFC8120E ? 1 : 0;
                // Any ink from y = 40 to 59 counts as a second line of wrapped text.
                secondLine |= y >= 40 && bitmap.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(red > 100);
        assertTrue(secondLine);
        List<Paint.Style> styles = new ArrayList<>();
        // Replays the drawing on a Canvas that only records each drawText call's Paint style, to
        // count the calls and check that none strokes.
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                styles.add(paint.getStyle());
            }
        });
        assertEquals(13, styles.size());
        assertFalse(styles.contains(Paint.Style.STROKE));
    }
}
