/*
 * Tests for the search box, the search results grid and the orders list. pullView finds the
 * pull-to-refresh grid on a screen, and names reads the titles of the grid's items. scrollToBottom
 * imitates a user reaching the end of the grid, which makes the screen load its next page. In the
 * stub data, the keyword 连衣裙 gives a first page of six goods and a second page of two more.
 */
package com.norrenor.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.norrenor.m.activity.HomeActivity;
import com.norrenor.m.activity.OrderActivity;
import com.norrenor.m.activity.SearchActivity;
import com.norrenor.m.activity.SearchResultActivity;
import com.norrenor.m.model.Goods;
import com.norrenor.m.model.Order;
import com.norrenor.m.widget.pullrefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppCase {
    /**
     * This is a breadth-first search from the content view. Children are appended to the list
     * while the index loop runs, so every view is visited once, in level order.
     */
    private static PullToRefreshGridView pullView(android.app.Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        views.add(content);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof PullToRefreshGridView) {
                return (PullToRefreshGridView) views.get(i);
            }
            if (views.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        // The test fails when the screen holds no such grid.
        throw new AssertionError("no grid");
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            // Items are Goods on the search screens and Order on the orders screen. Any other item
            // type fails the Order cast.
            names.add(item instanceof Goods ? ((Goods) item).sp_name : ((Order) item).title);
        }
        return names;
    }

    private static void waitForCount(GridView grid, int count) {
        waitFor(() -> grid.getCount() == count);
    }

    /** Scrolls to the bottom and lets go, as a user does. */
    private static void scrollToBottom(PullToRefreshGridView pull) {
        GridView grid = pull.getRefreshableView();
        // Selecting the last item brings the last row into view. Idling lets the layout pass run
        // before the scroll state is reported.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // No touch scroll took place, so the idle scroll state that a finished scroll would report
        // is passed to the view directly.
        pull.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private ActivityController<SearchResultActivity> results(String keyword) {
        return Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("keyword", keyword)).setup();
    }

    @Test
    public void searchFromHomeShowsTheKeywordsGoods() {
        login("alice", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.tv_search);
        SearchActivity search = start(SearchActivity.class, next(home));
        // With an empty box, the button reads as cancel. Typing switches it to search.
        assertEquals("取消", text(search, R.id.tv_search));
        type(search, R.id.et_search, "连衣裙");
        assertEquals("搜索", text(search, R.id.tv_search));
        click(search, R.id.tv_search);
        // Searching finishes this screen and passes the keyword on through the next started
        // intent.
        assertTrue(search.isFinishing());
        SearchResultActivity result = start(SearchResultActivity.class, next(search));
        GridView grid = pullView(result).getRefreshableView();
        // The first page holds six goods, and every name contains the keyword.
        waitForCount(grid, 6);
        assertTrue(names(grid).stream().allMatch(n -> n.contains("连衣裙")));
        assertEquals(View.GONE, result.findViewById(R.id.no_result_ll).getVisibility());
    }

    @Test
    public void searchBoxClearsAndCancels() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(search, R.id.et_search, "abc");
        assertEquals(View.VISIBLE, search.findViewById(R.id.btn_clear).getVisibility());
        click(search, R.id.btn_clear);
        assertEquals("", text(search, R.id.et_search));
        // Clearing hides the button as INVISIBLE, not GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btn_clear).getVisibility());
        click(search, R.id.tv_search);
        assertTrue(search.isFinishing());
        // Cancelling finishes the screen without starting anything.
        assertEquals(null, next(search));
    }

    @Test
    public void keywordWithoutGoodsShowsTheNoResultNote() {
        SearchResultActivity result = results("不存在的商品").get();
        // The no-result note is the sign that the empty answer has arrived. The grid count is
        // checked only after it.
        waitFor(() -> result.findViewById(R.id.no_result_ll).getVisibility() == View.VISIBLE);
        assertEquals(0, pullView(result).getRefreshableView().getCount());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageAndPullingDownReloads() {
        SearchResultActivity result = results("连衣裙").get();
        PullToRefreshGridView pull = pullView(result);
        GridView grid = pull.getRefreshableView();
        waitForCount(grid, 6);
        scrollToBottom(pull);
        waitForCount(grid, 8);
        // Eight distinct names show that the second page added two new goods instead of repeating
        // the first page.
        assertEquals(6 + 2, names(grid).stream().distinct().count());

        // The view returns to the top first, because a pull-down is a drag that starts while the
        // grid is at its top.
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The touch stream goes down at y=10, moves in 30-pixel steps to y=600, and lifts at 600.
        // That is a 590-pixel drag down, spread over 700 ms of event time.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // The refresh reloads only the first page, so the count drops from eight back to six.
        waitForCount(grid, 6);
    }

    @Test
    public void threeStarFilterKeepsOnlyThreeStarGoods() {
        SearchResultActivity result = results("连衣裙").get();
        GridView grid = pullView(result).getRefreshableView();
        waitForCount(grid, 6);
        click(result, R.id.iv_category);
        // Tapping the category button opens the sort popup. It is read as the app's latest popup
        // window.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sort.isShowing());
        assertTrue(sort.getContentView().findViewById(R.id.ll_stars_3).performClick());
        waitForCount(grid, 3);
        for (int i = 0; i < 3; i++) {
            // In the stub data, three-star goods have sp_level 30.
            assertEquals(30, ((Goods) grid.getItemAtPosition(i)).sp_level);
        }
    }

    @Test
    public void newKeywordFromTheResultsReachesTheSameScreen() {
        ActivityController<SearchResultActivity> controller = results("连衣裙");
        SearchResultActivity result = controller.get();
        GridView grid = pullView(result).getRefreshableView();
        waitForCount(grid, 6);
        click(result, R.id.tv_search);
        SearchActivity search = start(SearchActivity.class, next(result));
        assertEquals("连衣裙", text(search, R.id.et_search));
        type(search, R.id.et_search, "手机");
        click(search, R.id.tv_search);
        // newIntent delivers the search screen's intent to the existing result activity, so the
        // same grid view must show the new results.
        controller.newIntent(next(search));
        // The two phone goods must appear in this order.
        waitFor(() -> names(grid).equals(List.of("智能手机", "手机壳")));
        assertEquals("手机", text(result, R.id.tv_search));
    }

    @Test
    public void myOrdersListsOnlyTheUsersOrdersPageByPage() {
        login("alice", "123456");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        PullToRefreshGridView pull = pullView(orders);
        waitForCount(pull.getRefreshableView(), 6);
        scrollToBottom(pull);
        waitForCount(pull.getRefreshableView(), 8);
        // This title must not appear among alice's orders, even after both pages have loaded.
        assertTrue(!names(pull.getRefreshableView()).contains("蓝牙耳机"));
    }
}
