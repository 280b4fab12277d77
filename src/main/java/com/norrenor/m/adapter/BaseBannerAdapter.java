/*
 * Serves a banner from a ready-made list of views: position indexes the list directly and the
 * inflater goes unused, so the count is always the list size.
 */
package com.norrenor.m.adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import in.srain.cube.views.banner.BannerAdapter;

/**
 * 功能：轮播页适配器，依次显示给定的视图
 */
public class BaseBannerAdapter extends BannerAdapter {
    private List<View> views;

    public BaseBannerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }
}
