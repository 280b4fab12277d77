/*
 * Search-results grid built on PageController: request sends the current keyword and star filter
 * to GoodsService. Both reSearch methods change one of these and reload page 1, which replaces the
 * results. After each shown page, the no-result layout is visible exactly when no goods are held.
 * Cells show the name, a rating from sp_level, and an image fetched asynchronously.
 */
package com.norrenor.m.controller;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrenor.m.R;
import com.norrenor.m.image.ImageDownloader;
import com.norrenor.m.model.Goods;
import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.service.GoodsService;
import com.norrenor.m.widget.RatingBar;
import com.norrenor.m.widget.TitleTextView;
import com.norrenor.m.widget.pullrefresh.PullToRefreshGridView;

import java.util.List;

/**
 * 功能：搜索结果：按关键词分页加载商品，无结果时显示说明，可按星级筛选
 */
public class SearchController extends PageController<Goods> {
    /** 搜索页发起新搜索时置为 false */
    public static boolean isFirst = true;

    private String keyword;
    private LinearLayout noResultLayout;
    /** 星级筛选，-1 为不限 */
    private int star = -1;

    public SearchController(String keyword, PullToRefreshGridView gridView, LinearLayout noResultLayout) {
        super(gridView);
        this.keyword = keyword;
        this.noResultLayout = noResultLayout;
        load(1);
    }

    /** 只保留该星级的商品：30、20、10、0 */
    public void reSearch(int star) {
        // The keyword is kept, so the filter applies to the current search; -1 lifts the filter.
        this.star = star;
        load(1);
    }

    public void reSearch(String keyword) {
        this.keyword = keyword;
        load(1);
    }

    @Override
    protected void request(int page, CallBack<List<Goods>> callBack) {
        GoodsService.search(keyword, star, page, PAGE_SIZE, callBack);
    }

    @Override
    protected void onLoaded() {
        noResultLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflate(R.layout.search_goods_item, convertView, parent);
        // sp_level is divided by 10 for the rating bar, so 30 shows 3.0 and 0 shows none.
        final Goods goods = getItem(position);
        ((TitleTextView) view.findViewById(R.id.goods_title)).setText(goods.sp_name);
        ((RatingBar) view.findViewById(R.id.tips_bar)).setRating(goods.sp_level / 10f);
        final ImageView imageView = (ImageView) view.findViewById(R.id.goods_img);
        // Clears the recycled image and tags the view with this item's image address. The callback
        // draws only if the tag still matches, so a late download for an earlier position cannot
        // land on the reused view.
        imageView.setImageBitmap(null);
        imageView.setTag(goods.sp_img);
        ImageDownloader.downloadImage(goods.sp_img, new CallBack<byte[]>() {
            @Override
            public void callBack(byte[] bytes) {
                if (bytes != null && goods.sp_img.equals(imageView.getTag())) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }
        });
        return view;
    }
}
