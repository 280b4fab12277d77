/*
 * XORs the UTF-8 bytes of content with the key bytes, repeated cyclically, and encodes the result
 * as single-line URL-safe Base64.
 */
package com.norrenor.m.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 功能：按密钥逐字节异或加密，结果为 URL 安全的 Base64 文本
 */
public class XEncrypt {
    public static String encrypt(String content, String key) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] data = content.getBytes(utf8);
        byte[] keyBytes = key.getBytes(utf8);
        for (int i = 0; i < data.length; i++) {
            // A 5-byte content with a 2-byte key uses key bytes 0,1,0,1,0.
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        // URL_SAFE uses - and _ in place of + and /; NO_WRAP leaves out line breaks.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
