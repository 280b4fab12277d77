/*
 * Resolves the image address through HttpUtils and requests it with no parameters, handing the
 * callback the raw bytes.
 */
package com.norrenor.m.image;

import com.norrenor.m.protocol.CallBack;
import com.norrenor.m.utils.HttpUtils;

/**
 * 功能：下载图片，在主线程回调图片数据，失败时为 null
 */
public class ImageDownloader {
    public static void downloadImage(String url, CallBack<byte[]> callBack) {
        HttpUtils.request(HttpUtils.resolve(url), null, callBack);
    }
}
