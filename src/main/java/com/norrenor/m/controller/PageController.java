/*
 * Adapter and refresh listener for a pull-to-refresh grid: subclasses supply request for a page
 * and getView for a cell, while load, show and the pull handlers manage the item list. Pulling
 * down reloads page 1 and replaces the items. Pulling up asks for the page after the last one
 * shown and appends it. Each load gets a sequence number, so only the latest reply is shown.
 */
package com.norrenor.m.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.DialogUtils;
import com.norrenor.m.widget.pullrefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：分页加载到网格：下拉时重新加载第一页，滚动到底部时加载下一页
 */
public abstract class PageController<T> extends BaseAdapter implements PullToRefreshGridView.OnRefreshListener {
    protected static final int PAGE_SIZE = 6;

    protected final PullToRefreshGridView gridView;
    private final List<T> items = new ArrayList<T>();
    private int page;
    /** 最近一次请求的序号，较早请求的结果不再显示 */
    private int request;

    protected PageController(PullToRefreshGridView gridView) {
        this.gridView = gridView;
        gridView.setOnRefreshListener(this);
        gridView.getRefreshableView().setAdapter(this);
    }

    /** 请求第 page 页（从 1 起） */
    protected abstract void request(int page, CallBack<List<T>> callBack);

    /** 一页显示之后 */
    protected void onLoaded() {
    }

    protected void load(final int page) {
        // For example, a pull-down sets request to 3; if a new search then sets it to 4, the reply
        // for 3 is dropped when it arrives.
        final int current = ++request;
        request(page, new CallBack<List<T>>() {
            @Override
            public void callBack(List<T> list) {
                if (current == request) {
                    show(page, list);
                }
            }
        });
    }

    private void show(int page, List<T> list) {
        DialogUtils.dismissLoadingDialog();
        gridView.onPullDownRefreshComplete();
        gridView.onPullUpRefreshComplete();
        // On failure the items and page stay unchanged, so the next pull-up asks for the same page
        // again.
        if (list == null) {
            Toast.makeText(gridView.getContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (page == 1) {
            items.clear();
        }
        this.page = page;
        items.addAll(list);
        notifyDataSetChanged();
        // A full page of 6 means there may be more. For example, 4 items ends paging, while
        // exactly 6 allows one more request that may come back empty.
        gridView.setHasMoreData(list.size() >= PAGE_SIZE);
        onLoaded();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshGridView refreshView) {
        load(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshGridView refreshView) {
        load(page + 1);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View inflate(int layout, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
