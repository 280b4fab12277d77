/*
 * Home page whose four entries share one onClick switch on the view id. Search, orders and
 * personal info each open their own activity; invite shows an InviteDialog over this page without
 * leaving it.
 */
package com.norrenor.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrenor.m.R;
import com.norrenor.m.widget.InviteDialog;

/**
 * 功能：首页：搜索、我的订单、个人资料、邀请好友
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.order).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
        findViewById(R.id.invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case do nothing, so a new entry needs both a listener in onCreate and a
        // case here.
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.order:
                startActivity(new Intent(this, OrderActivity.class));
                break;
            case R.id.info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.invite:
                new InviteDialog(this).show();
                break;
        }
    }
}
