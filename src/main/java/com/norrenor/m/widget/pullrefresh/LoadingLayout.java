/*
 * Serves as either the pull-to-refresh header or the load-more footer, chosen by the constructor
 * flag, which picks the layout and the view ids. It keeps the current State, and each state sets
 * the spinner's visibility and the hint text. onPull turns a pull ratio into PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH. The header also shows the time of day each time a refresh finishes.
 */
package com.norrenor.m.widget.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：下拉刷新的头部与滚动加载的底部，按状态显示提示文字和进度
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private final boolean header;
    private final TextView hintView;
    /**
     * Starts as NONE until the owner sets a state.
     */
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        LayoutInflater.from(context).inflate(header ? R.layout.pull_to_refresh_header : R.layout.pull_to_load_footer, this);
        hintView = (TextView) findViewById(header ? R.id.pull_to_refresh_header_hint_textview
                : R.id.pull_to_load_footer_hint_textview);
    }

    @Override
    public int getContentSize() {
        // A fixed 60 dp in pixels; the pull ratio and the height of the open header are measured
        // against it.
        return DisplayUtils.dp2px(getContext(), 60);
    }

    @Override
    public void setState(State state) {
        // Only the header, and only on the REFRESHING to RESET step, updates the last-refresh
        // time; other resets keep the earlier time.
        if (header && this.state == State.REFRESHING && state == State.RESET) {
            ((TextView) findViewById(R.id.pull_to_refresh_header_time)).setText(getContext().getString(
                    R.string.pull_to_refresh_header_last_time) + new SimpleDateFormat("HH:mm").format(new Date()));
        }
        // Assigned after the check above, which needs the previous state.
        this.state = state;
        // The spinner shows only while REFRESHING; INVISIBLE keeps its space, so the hint does not
        // shift.
        findViewById(header ? R.id.pull_to_refresh_header_progressbar : R.id.pull_to_load_footer_progressbar)
                .setVisibility(state == State.REFRESHING ? VISIBLE : INVISIBLE);
        int hint;
        if (state == State.RELEASE_TO_REFRESH) {
            hint = header ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_load_footer_hint_ready;
        } else if (state == State.REFRESHING) {
            hint = header ? R.string.pull_to_refresh_header_hint_loading : R.string.pull_to_load_footer_hint_loading;
        } else if (state == State.NO_MORE_DATA) {
            // Header and footer share this text.
            hint = R.string.pushmsg_center_no_more_msg;
        } else {
            // NONE, RESET and PULL_TO_REFRESH all fall back to the normal hint.
            hint = header ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_load_footer_hint_normal;
        }
        hintView.setText(hint);
    }

    @Override
    public State getState() {
        return state;
    }

    /** scale 为拉动距离与内容高度之比，超过 1 时松开即刷新 */
    @Override
    public void onPull(float scale) {
        // With a content size of 90 px, a 135 px opening gives 1.5 and RELEASE_TO_REFRESH, while
        // 45 px gives 0.5 and PULL_TO_REFRESH; exactly 1 still counts as pulling.
        State pulled = scale > 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        // Setting the state only when it changes avoids resetting the text on every move event.
        if (state != pulled) {
            setState(pulled);
        }
    }
}
