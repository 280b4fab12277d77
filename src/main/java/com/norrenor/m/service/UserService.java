/*
 * Keeps the signed-in user as one JSON string under the key "user" in a private SharedPreferences
 * file. store serialises the user with JsonUtils.toJson, and getUser rebuilds it with
 * JsonUtils.fromJson.
 */
package com.norrenor.m.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrenor.m.model.User;
import com.norrenor.m.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 功能：在本机保存已登录的用户
 */
public class UserService {
    private static final String PREFERENCES = "user";

    public static User getUser(Context context) {
        String user = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("user", null);
        try {
            // Returns null both when nothing was stored and when the stored text is not valid
            // JSON, so callers treat corrupt data as no user.
            return user == null ? null : JsonUtils.fromJson(new JSONObject(user), User.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void store(User user, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // commit writes synchronously, so a getUser right after store sees the new value.
        sp.edit().putString("user", JsonUtils.toJson(user).toString()).commit();
    }
}
