package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Stand-in for the WeChat SDK's factory: hands out the WeChat app stand-in. */
public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here, whereas the SDK uses it to check the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApp(context, appId);
    }
}
