/*
 * Robolectric tests for the weather feature: the title badge on MainActivity, WeatherActivity, the
 * ChangeCityActivity chooser and WeatherUtils formatting. day and city build the served JSON for a
 * city's today and following days. Each test serves this data, opens a screen by its action string
 * and waits for loading to end before checking texts and icon resource ids. The user id set before
 * each test appears in the request query caught by a bare HttpServer.
 */
package com.ellavel.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.utils.PerfHelper;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WeatherTest extends AppTestCase {

	@Before
	public void user() throws Exception {
		// This value later appears as uid in the weather request's query.
		PerfHelper.setInfo("p_user_setting", "u-1");
	}

	static String day(String date, int code, String weather) {
		// All days share the same temperatures (12 now, range 5 to 18), humidity and wind, so only
		// the date, code and weather text differ.
		return "{\"cur_temp\":\"12\",\"max_temp\":\"18\",\"min_temp\":\"5\",\"weather\":\"" + weather + "\",\"weather_code\":" + code
				+ ",\"humidity\":\"30%\",\"wind_level\":\"3级\",\"wind_direction\":\"北风\",\"weather_date\":\"" + date + "\"}";
	}

	/** A city with today (code 1, 多云) and n following days (code 7, 小雨). */
	static String city(String name, int n) {
		String f = "";
		for (int i = 1; i <= n; i++)
			f += (i > 1 ? "," : "") + day("2014-03-2" + i, 7, "小雨");
		return "\"" + name + "\":{\"today\":" + day("2014-03-20", 1, "多云") + ",\"future\":[" + f + "]}";
	}

	static String action(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	static int icon(ImageView iv) {
		// Compares icons by the resource id the drawable was loaded from.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(ListView l, String item) {
		// Clicks each adapter item equal to item, passing its position as both position and id and
		// no view.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).equals(item))
				l.performItemClick(null, i, i);
	}

	@Test
	public void mainTitleShowsTheCitysWeatherAndOpensTheWeatherScreen() throws Exception {
		serve("{\"weather\":{" + city("北京", 2) + "}}");
		final MainActivity main = launch(new Intent(action(com.ellavel.wb.R.string.activity_main)));
		final LinearLayout title = (LinearLayout) main.findViewById(R.id.weather_title);
		waitFor(() -> text(main, R.id.tv_weather_temperature).length() > 0);
		// The weather title holds one child, whose temperature text shows min~max.
		assertEquals(1, title.getChildCount());
		assertEquals("5~18℃", text(main, R.id.tv_weather_temperature));
		assertEquals("北京", text(main, R.id.tv_current_city));
		// Weather code 1 maps to drawable weather_d1.
		assertEquals(R.drawable.weather_d1, icon((ImageView) main.findViewById(R.id.iv_weather_title)));
		title.getChildAt(0).performClick();
		assertTrue(next(main) instanceof WeatherActivity);
	}

	@Test
	public void weatherScreenShowsTodayAndForecastAndReloadsForAChosenCity() throws Exception {
		serve("{\"weather\":{" + city("北京", 3) + "," + city("深圳", 1) + "}}");
		final WeatherActivity w = launch(new Intent(action(R.string.activity_weather)));
		waitFor(() -> w.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("北京", text(w, R.id.weather_city_text));
		assertEquals("多云", text(w, R.id.weather_text));
		assertEquals("12℃", text(w, R.id.weather_cur_temp_text));
		// The description joins humidity, wind direction and wind level.
		assertEquals("湿度：30%  北风 3级", text(w, R.id.weather_desc_text));
		assertEquals(R.drawable.weather_d1, icon((ImageView) w.findViewById(R.id.weather_image)));
		View panel = w.findViewById(R.id.weather_future_1);
		// The first forecast panel shows 2014-03-21 as month and day, its weekday, weather, range
		// and code-7 icon.
		assertEquals("3月21日", ((TextView) panel.findViewById(R.id.weather_future_date_text)).getText().toString());
		assertEquals("星期五", ((TextView) panel.findViewById(R.id.weather_future_week_text)).getText().toString());
		assertEquals("小雨", ((TextView) panel.findViewById(R.id.weather_future_text)).getText().toString());
		assertEquals("5~18℃", ((TextView) panel.findViewById(R.id.weather_future_temp_text)).getText().toString());
		assertEquals(R.drawable.weather_d7, icon((ImageView) panel.findViewById(R.id.weather_future_image)));

		w.findViewById(R.id.common_title_right_btn).performClick();
		ChangeCityActivity chooser = next(w);
		ListView list = (ListView) chooser.findViewById(R.id.city_list);
		// The chooser first lists three entries, and clicking 广东 narrows the list to its two
		// cities.
		assertEquals(3, list.getAdapter().getCount());
		click(list, "广东");
		assertEquals(2, list.getAdapter().getCount());
		click(list, "深圳");
		assertTrue(chooser.isFinishing());
		// Choosing a city saves it and ends the chooser with result code 123, which is then fed
		// into the weather screen.
		assertEquals(123, shadowOf(chooser).getResultCode());
		assertEquals("深圳", MyPerfHelper.getStringData(MyPerfHelper.P_CITY));
		shadowOf(w).callOnActivityResult(0, 123, shadowOf(chooser).getResultIntent());
		assertEquals("深圳", text(w, R.id.weather_city_text));
		waitFor(() -> w.findViewById(R.id.loading).getVisibility() == View.GONE);
		// 深圳 was served with today and one future day, and two cached rows are found for it.
		assertEquals(2, MyDBHelper.selectWeather(3, "深圳").size());
	}

	@Test
	public void cityChooserSearchesByName() throws Exception {
		ChangeCityActivity chooser = launch(new Intent(action(R.string.activity_change_city)));
		((TextView) chooser.findViewById(R.id.serach_key)).setText("州");
		chooser.findViewById(R.id.search).performClick();
		ListView list = (ListView) chooser.findViewById(R.id.city_list);
		assertEquals(2, list.getAdapter().getCount());
		click(list, "苏州 - 江苏");
		assertEquals("苏州", shadowOf(chooser).getResultIntent().getStringExtra("weather_city"));
		assertEquals("苏州", MyPerfHelper.getStringData(MyPerfHelper.P_CITY));
	}

	@Test
	public void cachedWeatherIsShownWithoutAskingTheServer() throws Exception {
		serve("{\"weather\":{" + city("北京", 1) + "}}");
		// A direct fetch fills the cache, and the server is then replaced by one serving an empty
		// object, so any weather shown must come from the cache.
		DataSource.listWeather_fromNet(action(R.string.weather_url), "北京", 1, 6);
		server.stop();
		serve("{}");
		WeatherActivity w = launch(new Intent(action(R.string.activity_weather)));
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals("多云", text(w, R.id.weather_text));
		assertEquals(View.GONE, w.findViewById(R.id.loading).getVisibility());
		assertEquals(2, MyDBHelper.selectWeather(3, "北京").size());
	}

	@Test
	public void unknownCityShowsThePlainIconAndARetryableError() throws Exception {
		// The server has no data for this city, so the badge falls back to weather_d0 and the
		// temperature is hidden.
		PerfHelper.setInfo(MyPerfHelper.P_CITY, "深圳");
		serve("{}");
		final MainActivity main = launch(new Intent(action(com.ellavel.wb.R.string.activity_main)));
		final ImageView badge = (ImageView) main.findViewById(R.id.iv_weather_title);
		waitFor(() -> badge.getDrawable() != null);
		assertEquals(R.drawable.weather_d0, icon(badge));
		assertEquals(View.GONE, main.findViewById(R.id.tv_weather_temperature).getVisibility());

		final WeatherActivity w = launch(new Intent(action(R.string.activity_weather)));
		final TextView loading = (TextView) w.findViewById(com.ellavel.wb.R.id.loading_text);
		// The loading text turns clickable with the no-info message; clicking it retries against a
		// server that now knows the city.
		waitFor(() -> loading.isClickable());
		assertEquals("暂无天气信息", loading.getText().toString());
		server.stop();
		serve("{\"weather\":{" + city("深圳", 0) + "}}");
		loading.performClick();
		waitFor(() -> w.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("多云", text(w, R.id.weather_text));
	}

	@Test
	public void forecastPanelsFollowTheDaysThereAre() throws Exception {
		// Cities c0 to c3 have 0 to 3 following days, and panel k is filled only when k < n. For
		// example, c2 fills the first two panels, with 3月21日 and 3月22日.
		serve("{\"weather\":{" + city("c0", 0) + "," + city("c1", 1) + "," + city("c2", 2) + "," + city("c3", 3) + "}}");
		int[] panels = { R.id.weather_future_1, R.id.weather_future_2, R.id.weather_future_3 };
		for (int n = 0; n <= 3; n++) {
			PerfHelper.setInfo(MyPerfHelper.P_CITY, "c" + n);
			final WeatherActivity w = launch(new Intent(action(R.string.activity_weather)));
			waitFor(() -> w.findViewById(R.id.loading).getVisibility() == View.GONE);
			for (int k = 0; k < 3; k++) {
				LinearLayout panel = (LinearLayout) w.findViewById(panels[k]);
				assertEquals(k < n ? 1 : 0, panel.getChildCount());
				if (k < n)
					assertEquals("3月2" + (k + 1) + "日", ((TextView) panel.findViewById(R.id.weather_future_date_text)).getText().toString());
			}
		}
	}

	@Test
	public void weatherRequestCarriesTheUserAndTheCommonTail() throws Exception {
		final String[] query = new String[1];
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
		hs.createContext("/", ex -> {
			query[0] = ex.getRequestURI().getRawQuery();
			// Answers with only a code and a message, so the screen ends in its clickable error
			// state.
			byte[] b = "{\"code\":0,\"msg\":\"x\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		hs.start();
		try {
			final WeatherActivity w = launch(new Intent(action(R.string.activity_weather)));
			waitFor(() -> w.findViewById(com.ellavel.wb.R.id.loading_text).isClickable());
		} finally {
			hs.stop(0);
		}
		// The city is percent-encoded and uid is u-1 from the setting; pid, e, mobile and platform
		// follow as a common tail.
		assertEquals("action=weather&city=%E5%8C%97%E4%BA%AC&uid=u-1&pid=1&e=&mobile=robolectric&platform=a", query[0]);
	}

	@Test
	public void datesWeeksAndTemperaturesAreFormatted() throws Exception {
		// formatDate pads month and day to two digits, and getWeek names the weekday: 2014-03-05
		// is a Wednesday and 2014-03-09 a Sunday.
		assertEquals("2014-03-05", WeatherUtils.formatDate("2014-3-5"));
		assertEquals("3月5日", WeatherUtils.getDate("2014-03-05"));
		assertEquals("星期三", WeatherUtils.getWeek("2014-03-05"));
		assertEquals("星期日", WeatherUtils.getWeek("2014-03-09"));
		// getTemp returns 无 unchanged; getResId maps code 31 to weather_d31 and the unknown 99 to
		// weather_d0.
		assertEquals("无", WeatherUtils.getTemp("无"));
		assertEquals(R.drawable.weather_d31, WeatherUtils.getResId(31));
		assertEquals(R.drawable.weather_d0, WeatherUtils.getResId(99));
	}
}
