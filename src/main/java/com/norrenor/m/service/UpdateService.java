/*
 * Looks up the installed versionCode, then posts to the server's /api/version endpoint through
 * HttpUtils. The reply is compared with the installed version on the main thread. Nothing is ever
 * reported for an equal or older version, a failed request or a failed package lookup, so callers
 * cannot tell these cases apart.
 */
package com.norrenor.m.service;

import android.content.Context;

import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;

import org.json.JSONObject;

/**
 * 功能：检查更新。只有服务器上的版本比本应用新时，才回调新版本的下载地址
 */
public class UpdateService {
    public static void checkUpdate(Context context, final CallBack<String> callBack) {
        final int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Returning here means no request is sent and the callback is never invoked.
            return;
        }
        HttpUtils.post(HttpUtils.server() + "/api/version", new CallBack<JSONObject>() {
            @Override
            public void callBack(JSONObject json) {
                // optInt reads a missing or non-numeric version as 0, which never exceeds a
                // versionCode of 0 or more.
                if (json != null && json.optInt("version") > versionCode) {
                    callBack.callBack(json.optString("url"));
                }
            }
        });
    }
}
