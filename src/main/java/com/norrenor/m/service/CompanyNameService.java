/*
 * Returns the app_name string resource as the platform name.
 */
package com.norrenor.m.service;

import android.content.Context;

import com.norrenor.m.R;

/**
 * 功能：邀请链接中的平台名称
 */
public class CompanyNameService {
    public static String getCompanyName(Context context) {
        return context.getString(R.string.app_name);
    }
}
