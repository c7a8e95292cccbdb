/*
 * Wraps one app-wide SharedPreferences file, opened lazily and cached in sp. Getters default to
 * the empty string, false or 0, and setters commit at once.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 保存设置信息（SharedPreferences）
 */
public class PerfHelper {
	public static final String P_PHONE_W = "p_phone_w";
	public static final String P_PHONE_H = "p_phone_h";
	private static SharedPreferences sp;

	public static SharedPreferences getPerferences(Context context) {
		if (sp == null)
			sp = context.getApplicationContext().getSharedPreferences("ellavel_setting", Context.MODE_PRIVATE);
		return sp;
	}

	private static SharedPreferences sp() {
		return getPerferences(ShareApplication.share);
	}

	/** 没有设置时返回"" */
	public static String getStringData(String key) {
		return sp().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return sp().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return sp().getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		// commit writes synchronously, so the value is stored before setInfo returns.
		sp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}
}
