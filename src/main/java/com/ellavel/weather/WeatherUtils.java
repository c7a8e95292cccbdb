/*
 * Builds display text and icons for weather. It maps weather codes to icon resources, adds a
 * Celsius sign to temperatures, makes a humidity and wind line, and turns yyyy-MM-dd strings into
 * a date or weekday.
 */
package com.ellavel.weather;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.entity.Weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 天气的显示文字和图标
 */
public class WeatherUtils {
	// 天气代码0~31对应的图标
	static final int[] ICONS = { R.drawable.weather_d0, R.drawable.weather_d1, R.drawable.weather_d2, R.drawable.weather_d3, R.drawable.weather_d4, R.drawable.weather_d5, R.drawable.weather_d6, R.drawable.weather_d7, R.drawable.weather_d8, R.drawable.weather_d9, R.drawable.weather_d10, R.drawable.weather_d11, R.drawable.weather_d12, R.drawable.weather_d13, R.drawable.weather_d14, R.drawable.weather_d15, R.drawable.weather_d16, R.drawable.weather_d17, R.drawable.weather_d18, R.drawable.weather_d19, R.drawable.weather_d20, R.drawable.weather_d21, R.drawable.weather_d22, R.drawable.weather_d23, R.drawable.weather_d24, R.drawable.weather_d25, R.drawable.weather_d26, R.drawable.weather_d27, R.drawable.weather_d28, R.drawable.weather_d29, R.drawable.weather_d30, R.drawable.weather_d31 };

	public static int getResId(int code) {
		// Codes outside the array fall back to the first icon, so -1 or 32 shows weather_d0
		// instead of throwing.
		if (code < 0 || code >= ICONS.length)
			return R.drawable.weather_d0;
		return ICONS[code];
	}

	public static String getTemp(String min, String max) {
		return min + "~" + max + "℃";
	}

	public static String getTemp(String cur) {
		// The marker 无 is returned without the degree sign; every other value gets it appended, so
		// "12" becomes "12℃".
		if ("无".equals(cur))
			return cur;
		return cur + "℃";
	}

	// 没有湿度时库里存的是"null"，也没有风力
	public static String getWeatherInfo(Weather w) {
		if (w.humidity == null || "null".equals(w.humidity))
			return w.windDirection;
		return "湿度：" + w.humidity + "  " + w.windDirection + " " + w.windLevel;
	}

	/** 2014-03-20 → 3月20日 */
	public static String getDate(String date) {
		try {
			return new SimpleDateFormat("M月d日").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/** 2014-03-20 → 星期四 */
	public static String getWeek(String date) {
		try {
			// Locale.CHINA makes the weekday name Chinese whatever the device language is.
			return new SimpleDateFormat("EEEE", Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return "";
		}
	}

	/** 服务器的weather_date存成yyyy-MM-dd */
	public static String formatDate(String date) throws ParseException {
		// Parsing and formatting again normalises the date, so 2014-3-5 comes back as 2014-03-05.
		// Text that does not parse throws ParseException to the caller.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(f.parse(date));
	}
}
