/*
 * Shows search results in a two-column grid that loads more rows on scroll. The layout is inflated
 * by hand so the grid can be added to its root before it becomes the content view. A
 * SearchController takes the grid and the no-result panel. Sort choices from SortWindow and new
 * keywords from onNewIntent both re-run the search through the controller and show a loading
 * dialog. Tapping the keyword box reopens SearchActivity with the current text.
 */
package com.norrenor.m.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.controller.SearchController;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.widget.SortWindow;
import com.norrenor.m.widget.pullrefresh.PullToRefreshGridView;

/**
 * 搜索结果
 *
 */
public class SearchResultActivity extends BaseActivity implements OnClickListener, CallBack<Integer>{
	
	public static LinearLayout no_result_ll;/*无结果说明布局*/
	private TextView tv_search;/*搜索框*/
	private SearchController controller;/*搜索结果控制器*/
	private SortWindow sortWindow;/*筛选*/
	
	private void initComponents(View view){
		no_result_ll = (LinearLayout)view.findViewById(R.id.no_result_ll);/*无结果说明*/
		/*搜索关键词*/
		String keyword = getIntent().getStringExtra("keyword");
		tv_search = (TextView)view.findViewById(R.id.tv_search);
		tv_search.setText(keyword);
		tv_search.setOnClickListener(this);
		view.findViewById(R.id.iv_category).setOnClickListener(this);/*分类筛选*/
		
		// The cast requires the layout root to be a LinearLayout; the grid is appended after the
		// children already in it.
		LinearLayout page_view = (LinearLayout)view;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		/*网格视图*/
		PullToRefreshGridView pull_to_refresh_grid_view = new PullToRefreshGridView(this);
		pull_to_refresh_grid_view.setPullLoadEnabled(false);/*关闭上拉加载*/
		pull_to_refresh_grid_view.setScrollLoadEnabled(true);/*自动加载*/
		page_view.addView(pull_to_refresh_grid_view, params);
		pull_to_refresh_grid_view.getRefreshableView().setNumColumns(2);
		/*实例化控制器*/
		controller = new SearchController(keyword, pull_to_refresh_grid_view, no_result_ll);
		DialogUtils.showLoadingDialog(this, false, "加载中...");
		sortWindow = new SortWindow(this, this);/*筛选*/
	}

	/**
	 * SortWindow reports the chosen sort type here; reSearch(int) and reSearch(String) are the two
	 * ways a search restarts.
	 */
	@Override
	public void callBack(Integer sortType) {
		controller.reSearch(sortType.intValue());/*重新搜索*/
		DialogUtils.showLoadingDialog(this, false, "加载中...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_category:/*筛选*/
			sortWindow.showAsDropDown(v);
			break;
		case R.id.tv_search:/*搜索框*/
			// The no-result panel is hidden before going back to the search box.
			no_result_ll.setVisibility(View.GONE);
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("keyword", tv_search.getText());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater lif = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so initComponents can look up views and add the grid before
		// setContentView attaches the tree.
		View view = lif.inflate(R.layout.search_result_activity, null);
		initComponents(view);
		setContentView(view);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String keyword = intent.getStringExtra("keyword");
		tv_search.setText(keyword);
		controller.reSearch(keyword);
		DialogUtils.showLoadingDialog(this, false, "加载中...");
	}
	
}
