package com.ellavel.weather;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.entity.Weather;

/**
 * 天气的显示文字和图标
 */
public class WeatherUtils {

	public static int getResId(int code) {
		return R.drawable.weather_d0;
	}

	public static String getTemp(String min, String max) {
		return min + "~" + max;
	}

	public static String getTemp(String cur) {
		return cur;
	}

	public static String getWeatherInfo(Weather w) {
		return w.weather;
	}

	public static String getDate(String date) {
		return date;
	}

	public static String getWeek(String date) {
		return date;
	}

	public static String formatDate(String date) {
		return date;
	}
}
