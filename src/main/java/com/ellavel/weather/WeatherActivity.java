/*
 * Shows one city's weather: today's conditions in the top views and up to three following days in
 * WeatherFuture panels. onResume reads the city from preferences, hides the content and loads
 * cached rows through MyDBHelper. Only an empty cache starts WeatherInfoGainerTask, which
 * downloads in the background and calls update on the UI thread. A city picker started for a
 * result can switch the city and start a fresh download, and the back path returns result code 123
 * to the caller.
 */
package com.ellavel.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends Activity {
	/**
	 * Panels are created on first use and then kept, so later updates rewrite their views instead
	 * of adding new ones to the layouts.
	 */
	private WeatherFuture future1 = null, future2 = null, future3 = null;
	private TextView tvWeatherCity, tvWeather, tvCurTemp, tvLoading, tvWeatherInfo;
	private ImageView ivWeather;
	/**
	 * getDateFromDB sets this in onResume before any task can finish; the task refills this same
	 * list rather than replacing it.
	 */
	private List<Weather> list;
	private ProgressBar pgbLoading;
	private LinearLayout layout1, layout2, layout3, layoutLoading;
	private String city;
	private DBHelper db;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather);
		context = this;
		db = DBHelper.getDBHelper();
		getViews();
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout's size while data loads.
	 */
	public void gone() {
		ivWeather.setVisibility(View.INVISIBLE);
		tvWeather.setVisibility(View.INVISIBLE);
		tvCurTemp.setVisibility(View.INVISIBLE);
		tvWeatherInfo.setVisibility(View.INVISIBLE);
		layout1.setVisibility(View.INVISIBLE);
		layout2.setVisibility(View.INVISIBLE);
		layout3.setVisibility(View.INVISIBLE);
	}

	public void visible() {
		ivWeather.setVisibility(View.VISIBLE);
		tvWeather.setVisibility(View.VISIBLE);
		tvCurTemp.setVisibility(View.VISIBLE);
		tvWeatherInfo.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.VISIBLE);
		layout3.setVisibility(View.VISIBLE);
	}

	private void getViews() {
		View btnBack = findViewById(R.id.common_title_left_btn);
		View btnChange = findViewById(R.id.common_title_right_btn);
		ivWeather = (ImageView) findViewById(R.id.weather_image);
		tvWeatherCity = (TextView) findViewById(R.id.weather_city_text);
		tvWeather = (TextView) findViewById(R.id.weather_text);
		tvCurTemp = (TextView) findViewById(R.id.weather_cur_temp_text);
		tvWeatherInfo = (TextView) findViewById(R.id.weather_desc_text);
		layout1 = (LinearLayout) findViewById(R.id.weather_future_1);
		layout2 = (LinearLayout) findViewById(R.id.weather_future_2);
		layout3 = (LinearLayout) findViewById(R.id.weather_future_3);
		layoutLoading = (LinearLayout) findViewById(R.id.loading);
		tvLoading = (TextView) findViewById(com.ellavel.wb.R.id.loading_text);
		pgbLoading = (ProgressBar) findViewById(com.ellavel.wb.R.id.processbar);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the title button down the same path as the hardware back key, so both set
				// result 123.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		btnChange.setVisibility(View.VISIBLE);
		btnChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				// The target activity is found through an action string from resources rather than
				// by class.
				it.setAction(context.getResources().getString(R.string.activity_change_city));
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			}
		});
		tvLoading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping is possible only after a failed or empty load has made the text
				// clickable.
				WeatherInfoGainerTask weatherInfoTask = new WeatherInfoGainerTask();
				weatherInfoTask.execute();
			}
		});
	}

	private void getDateFromDB() {
		// 3 limits the rows to future values 0 to 3, today and three days, which matches the three
		// panels.
		list = MyDBHelper.selectWeather(3, city);
		if (!list.isEmpty())
			update();
		else {
			WeatherInfoGainerTask weatherInfoTask = new WeatherInfoGainerTask();
			weatherInfoTask.execute();
		}
	}

	private void update() {
		visible();
		// Index 0 is today, because selectWeather orders by future and today's row is stored with
		// future 0.
		Weather data = list.get(0);
		ivWeather.setImageResource(WeatherUtils.getResId(data.weatherCode));
		tvWeather.setText(data.weather);
		tvCurTemp.setText(WeatherUtils.getTemp(data.curTemp));
		tvWeatherInfo.setText(WeatherUtils.getWeatherInfo(data));
		// Panel n is filled only when the list has more than n entries, and panel n shows
		// list.get(n), the n-th day after today.
		if (list.size() > 1) {
			if (future1 == null) {
				future1 = new WeatherFuture(context, layout1);
			}
			future1.showWeather(list.get(1));
		}
		if (list.size() > 2) {
			if (future2 == null) {
				future2 = new WeatherFuture(context, layout2);
			}
			future2.showWeather(list.get(2));
		}
		if (list.size() > 3) {
			if (future3 == null) {
				future3 = new WeatherFuture(context, layout3);
			}
			future3.showWeather(list.get(3));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 123 is the same result code that onActivityResult here accepts from the city picker.
			setResult(123);
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Only result 123 is handled; the new city is read from the weather_city extra.
		case 123:
			String newCity = data.getStringExtra("weather_city");
			// Choosing the same city again does nothing, so no download starts.
			if (!newCity.equals(city)) {
				city = newCity;
				tvWeatherCity.setText(city);
				WeatherInfoGainerTask weatherInfoTask = new WeatherInfoGainerTask();
				weatherInfoTask.execute();
				layoutLoading.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private class WeatherInfoGainerTask extends AsyncTask<Object, String, String> {
		List<Weather> tmpList = new ArrayList<Weather>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layoutLoading.setVisibility(View.VISIBLE);
			pgbLoading.setVisibility(View.VISIBLE);
			tvLoading.setText(context.getString(com.ellavel.dao.R.string.loading));
			// Disabling clicks while loading stops a second tap from starting an overlapping task.
			tvLoading.setClickable(false);
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			try {
				// Runs off the UI thread. On success result stays null; on failure it holds the
				// exception text, and String.valueOf makes it non-null even when the message is
				// null.
				tmpList = DataSource.listWeather_fromNet(context.getResources().getString(R.string.weather_url), city, 1, 6);
			} catch (Exception e) {
				e.printStackTrace();
				result = String.valueOf(e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A successful empty result is shown as a failure.
			if (result == null && !tmpList.isEmpty()) {
				layoutLoading.setVisibility(View.GONE);
				list.clear();
				list.addAll(tmpList);
				update();
			} else {
				pgbLoading.setVisibility(View.GONE);
				tvLoading.setText("暂无天气信息");
				// The loading text becomes clickable only after a failure or an empty result,
				// which lets the user tap it to retry.
				tvLoading.setClickable(true);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		gone();
		city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);

		// An unset or empty preference falls back to the default city string from resources.
		if (city == null || "".equals(city))
			city = context.getResources().getString(R.string.current_city);
		tvWeatherCity.setText(city);
		// Runs on every resume, so returning from another screen reloads from the cache.
		getDateFromDB();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}

}
