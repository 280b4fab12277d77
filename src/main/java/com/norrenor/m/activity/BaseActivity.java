/*
 * Every page extending this class closes the shared loading dialog whenever an activity it started
 * returns, whether that activity succeeded or not.
 */
package com.norrenor.m.activity;

import android.app.Activity;
import android.content.Intent;

import com.norrenor.m.utils.DialogUtils;

/**
 * 功能：页面基类。从登录、分享等页面返回时，关闭发起时显示的加载框
 */
public class BaseActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DialogUtils.dismissLoadingDialog();
    }
}
