/*
 * Fills the order grid page by page. The uid is read once from the stored user, the constructor
 * requests the first page, and each request asks OrderService for PAGE_SIZE orders. Each cell
 * shows the title, order number, status and time of one Order.
 */
package com.norrenor.m.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrenor.m.R;
import com.norrenor.m.model.Order;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.OrderService;
import com.norrenor.m.service.UserService;
import com.norrenor.m.widget.pullrefresh.PullToRefreshGridView;

import java.util.List;

/**
 * 功能：分页加载已登录用户的订单
 */
public class OrderController extends PageController<Order> {
    private String uid;

    public OrderController(PullToRefreshGridView gridView) {
        super(gridView);
        // Read once, so a user stored later is not seen by this controller.
        uid = UserService.getUser(gridView.getContext()).getUid();
        load(1);
    }

    @Override
    protected void request(int page, CallBack<List<Order>> callBack) {
        OrderService.getOrders(uid, page, PAGE_SIZE, callBack);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView may be a recycled cell, so every text is set again for each position.
        View view = inflate(R.layout.order_item, convertView, parent);
        Order order = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(order.title);
        ((TextView) view.findViewById(R.id.tv_order_id)).setText("订单号：" + order.id);
        ((TextView) view.findViewById(R.id.tv_status)).setText(order.status);
        ((TextView) view.findViewById(R.id.tv_time)).setText(order.time);
        return view;
    }
}
