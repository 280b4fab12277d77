/*
 * Runs blocking HTTP requests on a shared thread pool and delivers each result to the main thread
 * through a Handler. read does the connection, request moves it off and back onto the UI thread,
 * and post builds a form body and parses the reply as JSON. Every failure reaches the caller as
 * null: a status other than 200, an I/O error or timeout, or a reply that is not a JSON object.
 * server reads a system property on every call, and resolve rewrites links that start with the
 * default base.
 */
package com.norrenor.m.utils;

import android.os.Handler;
import android.os.Looper;

import com.norrenor.m.protocol.CallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：访问服务器。请求在后台线程执行，结果稍后在主线程回调，任何失败都回调 null。
 */
public class HttpUtils {
    /** 商城服务器地址的设置项（系统属性），未设置时为商城的地址 */
    public static final String SERVER_KEY = "shop.server";
    private static final String DEFAULT_SERVER = "http://shop.example";

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static String server() {
        // Not cached, so setting the property later redirects every later request.
        return System.getProperty(SERVER_KEY, DEFAULT_SERVER);
    }

    /** 商城地址下的链接改到设置的服务器 */
    public static String resolve(String url) {
        // The path after the default base is kept and only the base is swapped; null and urls with
        // any other prefix come back unchanged.
        return url != null && url.startsWith(DEFAULT_SERVER) ? server() + url.substring(DEFAULT_SERVER.length()) : url;
    }

    /** 以表单提交参数（名、值交替，值为 null 的略去），回调服务器返回的 JSON */
    public static void post(String url, final CallBack<JSONObject> callBack, String... params) {
        StringBuilder body = new StringBuilder();
        try {
            // The i + 1 bound skips a trailing name that has no value: ("a","1","b") sends only
            // a=1.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // A null value drops its whole pair, name included.
                if (params[i + 1] != null) {
                    // Only values are URL-encoded; names are appended as given. The separator is
                    // added only once a pair is already in the body, so the body never starts with
                    // &.
                    body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
        } catch (Exception e) {
            // URLEncoder declares a checked exception; it is rethrown unchecked because UTF-8 is
            // always supported.
            throw new IllegalStateException(e);
        }
        // The body is never null here, even with no params, so post always sends a POST, possibly
        // with an empty form.
        request(url, body.toString(), new CallBack<byte[]>() {
            @Override
            public void callBack(byte[] data) {
                JSONObject json = null;
                try {
                    // Decoding and parsing run on the main thread, because request delivers this
                    // callback there.
                    json = data == null ? null : new JSONObject(new String(data, "UTF-8"));
                } catch (Exception e) {
                    // A malformed reply becomes null just like a network failure.
                    json = null;
                }
                callBack.callBack(json);
            }
        });
    }

    /** body 为 null 时用 GET，否则以表单 POST */
    public static void request(final String url, final String body, final CallBack<byte[]> callBack) {
        // read blocks, so it runs on a pool thread and never on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = read(url, body);
                // Posting to the main looper makes the callback run later on the UI thread, never
                // synchronously inside request, so callers may touch views in it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack(data);
                    }
                });
            }
        });
    }

    private static byte[] read(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is ten seconds, for the connect and for each read; an expired limit
            // throws and surfaces as null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                // setDoOutput has to come before getOutputStream; it switches the method to POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any other status, including other 2xx codes such as 204, yields null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }
}
