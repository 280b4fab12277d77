/*
 * Declares what a pull-to-refresh loading view must offer: callers move it through the State
 * values as a drag goes on, read its content size, and pass it the current pull progress through
 * onPull.
 */
package com.norrenor.m.widget.pullrefresh;

/**
 * 功能：下拉刷新
 */
public interface ILoadingLayout {
	public static enum State {
		/** None */
		NONE,

		/** When the UI is in a state which means that user is not interacting with the Pull-to-Refresh. */
		RESET,

		/** When the UI is in a state which means that the user has started Pull-to-Refresh by dragging. */
		PULL_TO_REFRESH,

		/** When the UI is in a state which means that the result of a Pull-to-Refresh can be now released. */
		RELEASE_TO_REFRESH,

		/** When the UI is in a state which means that the Pull-to-Refresh is in progress. */
		REFRESHING,

		@Deprecated
		LOADING,

		/** When the UI is in a state which means that there is no more data. */
		NO_MORE_DATA;
	}

	public int getContentSize();

	public void setState(State state);

	public State getState();

	/**
	 * scale is whatever pull amount the caller passes in; nothing here bounds its range.
	 */
	public void onPull(float scale);
}
