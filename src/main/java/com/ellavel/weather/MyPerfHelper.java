/*
 * Holds the preference key for the chosen weather city and reads string settings through
 * PerfHelper.
 */
package com.ellavel.weather;

import com.utils.PerfHelper;

/**
 * 天气的设置：所选城市
 */
public class MyPerfHelper {
	public static final String P_CITY = "p_city";

	public static String getStringData(String key) {
		return PerfHelper.getStringData(key);
	}
}
