/*
 * Appends the city, URL-encoded as UTF-8, to url as the city parameter and lets JsonDao fetch and
 * parse the weather.
 */
package com.ellavel.weather;

import com.ellavel.entity.Weather;

import java.net.URLEncoder;
import java.util.List;

/**
 * 从网络取一个城市的天气
 */
public class DataSource {

	public static List<Weather> listWeather_fromNet(String url, String city, int page, int count) throws Exception {
		return JsonDao.getJsonWeather(url + "&city=" + URLEncoder.encode(city, "UTF-8"), city);
	}
}
