/*
 * Turns server JSON into location and weather results. getLocation reports a province name or a
 * failure to a shared handler as Message codes. getJsonWeather fetches today's and future weather
 * for one city, converts each JSON node with parseJsonWeather, and replaces that city's cached
 * rows through MyDBHelper. Both methods pass network and JSON errors on to the caller.
 */
package com.ellavel.weather;

import android.os.Build;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Weather;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDao {

	public static void getLocation(String url) throws Exception {
		// Returning before the request means no network call is made when no handler is registered
		// to receive the outcome.
		if (ShareApplication.hander_other == null)
			return;
		// One Message is obtained and is sent at most once on each path; a code other than "0" or
		// "1" sends nothing.
		Message msg = ShareApplication.hander_other.obtainMessage();
		JSONObject root = new JSONObject(MySSLSocketFactory.getinfo(url, new ArrayList<>()));
		String code = root.get("code").toString();
		if (code.equals("0") && ShareApplication.hander_other != null) {
			msg.what = 0;
			ShareApplication.hander_other.sendMessage(msg);
		} else if (code.equals("1") && ShareApplication.hander_other != null) {
			JSONArray json = root.getJSONArray("list");
			int len = json.length();
			// The first list entry that has a province object wins: its name is sent with what =
			// 2, and later entries are ignored.
			for (int i = 0; i < len; i++) {
				JSONObject obj = json.getJSONObject(i);
				if (obj.has("province")) {
					String province = obj.getJSONObject("province").getString("name");
					msg.what = 2;
					msg.obj = province;
					ShareApplication.hander_other.sendMessage(msg);
					return;
				}
			}
			if (ShareApplication.hander_other != null) {
				msg.what = 0;// 没有获取到，定位失败
				ShareApplication.hander_other.sendMessage(msg);
				return;
			}
		}
	}

	public static List<Weather> getJsonWeather(String url, String city) throws Exception {

		// The model name is URL-encoded twice, so a space becomes "+" and then "%2B".
		HttpGet hp = new HttpGet(url + "&uid=" + PerfHelper.getStringData("p_user_setting") + "&pid=" + FinalVariable.pid + "&e=" + JniUtils.getkey()+"&mobile="+URLEncoder.encode(URLEncoder.encode(Build.MODEL))+"&platform=a");
		System.out.println(">>>>>>>>..." + url + "&uid=" + PerfHelper.getStringData("p_user_setting") + "&pid=" + FinalVariable.pid + "&e=" + JniUtils.getkey()+"&mobile="+URLEncoder.encode(URLEncoder.encode(Build.MODEL))+"&platform=a");
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		HttpResponse response = httpclient.execute(hp);
		String strs = EntityUtils.toString(response.getEntity(), "utf-8");
		List<Weather> l = new ArrayList<Weather>();
		JSONObject obj = new JSONObject(strs);
		// Any code other than 1 stops here, before the cache is touched, and the server's msg
		// becomes the exception message.
		if (obj.getInt("code") != 1) {
			throw new Exception(obj.getString("msg"));
		}
		// 当天天气
		l.add(parseJsonWeather(obj.getJSONObject("today"), 0, city));
		// 未来天气
		JSONArray ja = obj.getJSONArray("future");
		for (int i = 0; i < ja.length(); i++) {
			l.add(parseJsonWeather(ja.getJSONObject(i), i + 1, city));
		}

		// Deleting before inserting keeps only the newest download for this city, so rows don't
		// pile up across refreshes.
		MyDBHelper.deleteWeather(city);
		MyDBHelper.insertWeather(l);
		return l;
	}

	private static Weather parseJsonWeather(JSONObject obj, int future, String city) throws Exception {

		Weather t = new Weather();
		// future is 0 for today and i + 1 for the i-th entry of the future array; selectWeather
		// filters on this value.
		t.future = future;
		// A node without cur_temp gets the placeholder text "无".
		if (obj.has("cur_temp"))
			t.curTemp = obj.getString("cur_temp");
		else
			t.curTemp = "无";
		t.city = city;
		t.maxTemp = obj.getString("max_temp");
		t.minTemp = obj.getString("min_temp");
		t.weather = obj.getString("weather");
		t.weatherCode = obj.getInt("weather_code");
		if (obj.has("humidity"))
			t.humidity = obj.getString("humidity");
		if (obj.has("humidity"))
			t.windLevel = obj.getString("wind_level");
		t.windDirection = obj.getString("wind_direction");
		t.date = WeatherUtils.formatDate(obj.getString("weather_date"));

		return t;
	}
}
