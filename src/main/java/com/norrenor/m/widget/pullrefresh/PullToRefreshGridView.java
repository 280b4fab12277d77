/*
 * Places a GridView between a header LoadingLayout, whose height follows a downward drag, and a
 * footer LoadingLayout for loading the next page. onInterceptTouchEvent takes over a drag that
 * starts at the grid's top, or an upward drag at its bottom. onTouchEvent then resizes the header,
 * and on release either starts a refresh or starts a load. onScrollStateChanged starts a load when
 * scrolling stops at the bottom. Only one operation runs at a time: while header or footer is
 * REFRESHING, drags and loads are ignored until the caller reports completion.
 */
package com.norrenor.m.widget.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norrenor.m.widget.pullrefresh.ILoadingLayout.State;

/**
 * 功能：网格视图，在顶部下拉时刷新，滚动到底部（或在底部上拉）时加载下一页
 */
public class PullToRefreshGridView extends LinearLayout implements AbsListView.OnScrollListener {
    /**
     * Called on the UI thread when a refresh or load starts; the caller must later call the
     * matching complete method, or the view stays busy.
     */
    public interface OnRefreshListener {
        void onPullDownToRefresh(PullToRefreshGridView refreshView);

        void onPullUpToRefresh(PullToRefreshGridView refreshView);
    }

    /** 手指移动距离与头部拉开距离之比 */
    private static final float OFFSET_RATIO = 2.5f;

    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final GridView gridView;
    /**
     * Minimum travel in pixels before a move counts as a drag, so taps and small jitter do not
     * pull.
     */
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    /**
     * Reset on every ACTION_DOWN; every drag distance is measured from here.
     */
    private float downY;
    /**
     * Set once a drag is claimed as a downward pull, held for the rest of that gesture, and
     * cleared on release.
     */
    private boolean pullingDown;

    public PullToRefreshGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        gridView = new GridView(context);
        gridView.setOnScrollListener(this);
        // The header starts at height 0 and appears only as setHeaderHeight grows it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Height 0 with weight 1 gives the grid all the space that header and footer leave.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Stays hidden unless scroll loading is enabled.
        footer.setVisibility(GONE);
        header.setState(State.RESET);
        footer.setState(State.RESET);
    }

    public GridView getRefreshableView() {
        return gridView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 在底部上拉时加载 */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    /** 滚动到底部时自动加载，并显示底部 */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
        // With only pull loading enabled the footer stays hidden, so its progress is never seen.
        footer.setVisibility(scrollLoadEnabled ? VISIBLE : GONE);
    }

    public void onPullDownRefreshComplete() {
        // The guard makes a completion call harmless when no pull refresh is running.
        if (header.getState() == State.REFRESHING) {
            header.setState(State.RESET);
            // Collapses the header that was held open at its content size.
            setHeaderHeight(0);
        }
    }

    public void onPullUpRefreshComplete() {
        if (footer.getState() == State.REFRESHING) {
            // The footer keeps its wrap_content height, so only its state changes.
            footer.setState(State.RESET);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        // NO_MORE_DATA blocks loadMore until this is called with true. RESET also ends a footer
        // that is REFRESHING, which clears the busy state.
        footer.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well, because when the grid consumes DOWN, onTouchEvent never sees
            // it.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !isBusy()) {
            float dy = event.getY() - downY;
            // With touchSlop 16, a move 20 px down while the grid is at its top claims the
            // gesture; 10 px does not.
            pullingDown = dy > touchSlop && isAtTop();
            // Returning true takes the rest of the gesture from the grid, so the following moves
            // arrive in onTouchEvent.
            return pullingDown || (pullLoadEnabled && -dy > touchSlop && isAtBottom());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch; the DOWN branch ignores it.
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // DOWN arrives here only when no child took it; consuming it keeps the rest of the
                // gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once set it stays set, so moving back up shrinks the header instead of giving
                // the gesture back.
                pullingDown = pullingDown || (dy > touchSlop && isAtTop() && !isBusy());
                if (pullingDown) {
                    // A 150 px drag becomes a 60 px header after dividing by 2.5; an upward net
                    // drag clamps at 0.
                    setHeaderHeight((int) Math.max(0, dy / OFFSET_RATIO));
                    // With a 90 px content size, the header passes the release threshold once the
                    // drag exceeds 225 px.
                    header.onPull(dy / OFFSET_RATIO / header.getContentSize());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so a cancelled gesture past the threshold still
                // starts a refresh.
                if (pullingDown && header.getState() == State.RELEASE_TO_REFRESH) {
                    header.setState(State.REFRESHING);
                    // Holds the header open at its content size while refreshing.
                    setHeaderHeight(header.getContentSize());
                    if (listener != null) {
                        listener.onPullDownToRefresh(this);
                    }
                } else if (pullingDown) {
                    // A pull released short of the threshold snaps closed without calling the
                    // listener.
                    header.setState(State.RESET);
                    setHeaderHeight(0);
                } else if (pullLoadEnabled && -dy > touchSlop && isAtBottom()) {
                    loadMore();
                }
                // Cleared on every release so the next gesture starts unclaimed.
                pullingDown = false;
                return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling settles, not on every scroll frame, so one fling starts at
        // most one load.
        if (scrollLoadEnabled && scrollState == SCROLL_STATE_IDLE && isAtBottom()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void loadMore() {
        // Setting the footer to REFRESHING makes isBusy true, so repeated idle events or releases
        // cannot start a second load.
        if (!isBusy() && footer.getState() != State.NO_MORE_DATA) {
            footer.setState(State.REFRESHING);
            if (listener != null) {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isBusy() {
        return header.getState() == State.REFRESHING || footer.getState() == State.REFRESHING;
    }

    private boolean isAtTop() {
        View first = gridView.getChildAt(0);
        // An empty grid counts as top, so pulling down still refreshes it. A first child whose top
        // is at 0 or below the edge means the first row is not partly scrolled off.
        return gridView.getCount() == 0 || (gridView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0));
    }

    private boolean isAtBottom() {
        View last = gridView.getChildAt(gridView.getChildCount() - 1);
        // An empty grid never counts as bottom, so nothing is loaded before the first page. The
        // last child must end within the grid's height.
        return gridView.getCount() > 0 && gridView.getLastVisiblePosition() == gridView.getCount() - 1
                && (last == null || last.getBottom() <= gridView.getHeight());
    }

    private void setHeaderHeight(int height) {
        // Changes the LayoutParams set in the constructor; requestLayout applies the new height.
        header.getLayoutParams().height = height;
        header.requestLayout();
    }
}
