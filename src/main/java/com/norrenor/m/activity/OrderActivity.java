/*
 * Shows an order list: it inflates order_activity, adds a single-column pull-to-refresh grid to
 * it, hands that grid to an OrderController and shows a loading dialog. Loading happens on scroll,
 * with pull-up loading turned off.
 */
package com.norrenor.m.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norrenor.m.R;
import com.norrenor.m.controller.OrderController;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.widget.pullrefresh.PullToRefreshGridView;

public class OrderActivity extends BaseActivity {

	private void initComponents(LinearLayout parentView) {
		// 手动添加加载内容
		LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		PullToRefreshGridView pullToRefreshGridView = new PullToRefreshGridView(
				this);
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setScrollLoadEnabled(true);

		// MATCH_PARENT in both directions makes the grid fill the inflated LinearLayout.
		parentView.addView(pullToRefreshGridView, pr);

		GridView gridView = pullToRefreshGridView.getRefreshableView();
		gridView.setNumColumns(1);

		new OrderController(pullToRefreshGridView);
		DialogUtils.showLoadingDialog(this, false, "加载中...");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with no parent, so initComponents can add the grid before
		// setContentView attaches the whole tree.
		LinearLayout parent = (LinearLayout) getLayoutInflater().inflate(R.layout.order_activity,null);
		
		initComponents(parent);
		
		setContentView(parent);
	}

}
