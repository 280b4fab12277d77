/*
 * Posts keyword, star, page and size as text fields to the search endpoint and converts the reply
 * into a list of Goods for the callback. A star of -1 is sent as the text "-1".
 */
package com.norrenor.m.service;

import com.norrenor.m.model.Goods;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;
import com.norrenor.m.utils.JsonUtils;

import java.util.List;

/**
 * 功能：搜索商品。star 为 -1 时不限星级
 */
public class GoodsService {
    public static void search(String keyword, int star, int page, int size, CallBack<List<Goods>> callBack) {
        HttpUtils.post(HttpUtils.server() + "/api/search", JsonUtils.toList(Goods.class, callBack), "keyword", keyword,
                "star", String.valueOf(star), "page", String.valueOf(page), "size", String.valueOf(size));
    }
}
