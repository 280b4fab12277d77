/*
 * Checks the start screen's guide pages and its hand-off to LoginActivity, then checks that
 * cube-sdk's R fields match the app's R. The first test builds StartActivity twice, so the second
 * build sees what the first left behind and must move on with no click. The click and next helpers
 * are inherited from AppCase.
 */
package com.norrenor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrenor.m.activity.LoginActivity;
import com.norrenor.m.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import in.srain.cube.views.DotView;

public class StartTest extends AppCase {
    @Test
    public void firstStartShowsTheGuideAndLaterStartsGoStraightToLogin() {
        StartActivity guide = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.banner_pager);
        DotView dots = guide.findViewById(R.id.banner_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getTotal());
        // With smoothScroll false the page changes at once, so the dots are checked on the new
        // page.
        pager.setCurrentItem(1, false);
        assertEquals(1, dots.getCurrentIndex());
        assertEquals(View.VISIBLE, dots.getVisibility());
        // On the last page, index 2, the dots are hidden as INVISIBLE rather than GONE.
        pager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, dots.getVisibility());

        click(guide, R.id.btn_enter);
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());

        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    /** The compiled resources carry the ids of the checked-in R, cube-sdk's included. */
    @Test
    public void compiledResourcesMatchTheCheckedInR() throws Exception {
        int checked = 0;
        // Each nested type of cube-sdk's R needs a same-named nested type in the app's R, or
        // Class.forName throws and fails the test.
        for (Class<?> type : in.srain.cube.R.class.getClasses()) {
            Class<?> app = Class.forName("com.norrenor.m.R$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                Object expected = app.getField(field.getName()).get(null);
                // Styleable entries are int arrays, which need an element-wise comparison.
                if (expected instanceof int[]) {
                    assertArrayEquals(field.getName(), (int[]) expected, (int[]) field.get(null));
                } else {
                    assertEquals(field.getName(), expected, field.get(null));
                }
                checked++;
            }
        }
        // Keeps the test from passing with few or no fields compared.
        assertTrue(checked > 200);
    }
}
