/*
 * Activity that WeChat opens with its response. It hands the intent to the SDK, which dispatches
 * to a WXAPIEventHandler bound to this activity, so the handler can finish it when done.
 */
package com.norrenor.m.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 功能：微信回调
 */
public class WXEntryActivity extends Activity {
    private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);

        WXAPIEventHandler wxHandler = new WXAPIEventHandler(this);
        api.handleIntent(getIntent(), wxHandler);
    }
}
