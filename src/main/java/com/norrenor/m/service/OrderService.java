/*
 * Posts uid, page and size to the orders endpoint and converts the reply into a list of Order;
 * page starts at 1, as PageController uses it.
 */
package com.norrenor.m.service;

import com.norrenor.m.model.Order;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;
import com.norrenor.m.utils.JsonUtils;

import java.util.List;

/**
 * 功能：我的订单
 */
public class OrderService {
    public static void getOrders(String uid, int page, int size, CallBack<List<Order>> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/orders", JsonUtils.toList(Order.class, callBack), "uid", uid,
                "page", String.valueOf(page), "size", String.valueOf(size));
    }
}
