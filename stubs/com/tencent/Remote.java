package com.tencent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

/**
 * Stand-in helper shared by the WeChat and QQ stand-ins (not part of either SDK): fetches JSON from
 * the stub server in the background and hands it, or null on any failure, to the main thread.
 * Settings are system properties, as the app's own server setting is.
 */
public final class Remote {
    private Remote() {
    }

    public static String setting(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static void getJson(String url, Consumer<JSONObject> onMain) {
        new Thread(() -> {
            JSONObject json = fetch(url);
            later(() -> onMain.accept(json));
        }).start();
    }

    /** Runs on the main thread, later, as an answer from another app arrives. */
    public static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static JSONObject fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            return null;
        }
    }
}
