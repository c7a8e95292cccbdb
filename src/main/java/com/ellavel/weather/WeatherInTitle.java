/*
 * Puts a small weather badge with an icon, a temperature range and the city into the host
 * activity's weather_title container, and opens the weather screen when it is tapped. showWeather
 * draws today's cached row. refreshWeather downloads fresh data in the background, waiting for a
 * user setting to appear before it calls the server. setContent draws the badge, and mode 0 shows
 * the default icon without a temperature.
 */
package com.ellavel.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Weather;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class WeatherInTitle {
	public View view;
	Context context;
	// 是否正在加载天气信息
	boolean isLoading = false;
	Weather data = new Weather(0);
	ImageView ivWeather;
	TextView tvWeatherTemperature;
	TextView current_city;
	String city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
	DBHelper db;

	/**
	 * The context must be an Activity whose layout contains weather_title, because the badge view
	 * is added there.
	 */
	public WeatherInTitle(Context context) {
		city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
		if (city == null || "".equals(city)) {
			city = context.getResources().getString(R.string.current_city);
		}

		this.context = context;
		LinearLayout layout = (LinearLayout) ((Activity) context).findViewById(R.id.weather_title);
		view = ((Activity) context).getLayoutInflater().inflate(R.layout.weather_title, null, true);
		layout.addView(view);
		ivWeather = (ImageView) view.findViewById(R.id.iv_weather_title);
		tvWeatherTemperature = (TextView) view.findViewById(R.id.tv_weather_temperature);
		current_city = (TextView) view.findViewById(R.id.tv_current_city);
	}

	public void showWeather() {
		// future 0 selects only today's row for this city; with no cached row the badge stays as
		// it was.
		List<Weather> l = MyDBHelper.selectWeather(0, city);
		if (!l.isEmpty()) {
			System.out.println(">>>in");
			data = l.get(0);
			setContent(1);
		}
	}

	private void setContent(int mode) {
		current_city.setText(city);
		// The listener is set again on each draw; it starts the weather activity for a result
		// through an action string.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction(context.getResources().getString(R.string.activity_weather));
				((Activity) context).startActivityForResult(it, 0);
				((Activity) context).overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			}
		});
		if (mode == 0) {
			tvWeatherTemperature.setVisibility(View.GONE);
			ivWeather.setImageResource(R.drawable.weather_d0);
		} else {
			tvWeatherTemperature.setVisibility(View.VISIBLE);
			ivWeather.setImageResource(WeatherUtils.getResId(data.weatherCode));
			tvWeatherTemperature.setText(WeatherUtils.getTemp(data.minTemp, data.maxTemp));
		}

	}

	public void refreshWeather() {
		WeatherInfoGainerTask weatherInfoTask = new WeatherInfoGainerTask();
		weatherInfoTask.execute();
	}

	private class WeatherInfoGainerTask extends AsyncTask<Object, String, String> {
		List<Weather> tmpList = new ArrayList<Weather>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = false;
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			try {
				String uid = null;
				// Reads the p_user_setting preference up to ten times, sleeping two seconds after
				// each empty read, about twenty seconds in all. If it is still empty, no request
				// is made and the badge stays unchanged.
				for (int i = 0; i < 10; i++) {
					uid = PerfHelper.getStringData("p_user_setting");
					if (!"".equals(uid))
						break;
					else
						Thread.sleep(2000);
				}
				if (!"".equals(uid)) {
					// The city is read again here, so a change made since construction is used for
					// the download.
					city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);

					if (city == null || "".equals(city))
						city = context.getResources().getString(R.string.current_city);
					tmpList = DataSource.listWeather_fromNet(context.getResources().getString(R.string.weather_url), city, 1, 6);
				}
			} catch (Exception e) {
				result = String.valueOf(e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				if (!tmpList.isEmpty()) {
					data = tmpList.get(0);
					setContent(1);
				}
			} else {
				// A toast appears only when the exception message is exactly "Partial Content";
				// every failure still draws the mode 0 badge.
				if (result.equals("Partial Content")) {
					Utils.showToast("获取天气信息失败");
				}
				setContent(0);
			}
		}
	}

}
