/*
 * Fills one future-day panel. The constructor inflates the panel into the given layout and keeps
 * its child views, and showWeather writes one Weather into them, so each layout gets one instance
 * that is then reused.
 */
package com.ellavel.weather;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.entity.Weather;

/**
 * 未来天气预览
 */
public class WeatherFuture {
	String city = null;
	Context context;
	TextView tvWeather, tvDate, tvTemp, tvWeek;
	ImageView ivWeather;
	Weather data;
	View view;

	public WeatherFuture(Context context, LinearLayout layout) {
		this.context = context;
		// The context must be an Activity, because its layout inflater is used.
		view = ((Activity) context).getLayoutInflater().inflate(R.layout.weather_future_info, null, true);
		layout.addView(view);
		ivWeather = (ImageView) view.findViewById(R.id.weather_future_image);
		tvDate = (TextView) view.findViewById(R.id.weather_future_date_text);
		tvWeek = (TextView) view.findViewById(R.id.weather_future_week_text);
		tvWeather = (TextView) view.findViewById(R.id.weather_future_text);
		tvTemp = (TextView) view.findViewById(R.id.weather_future_temp_text);
	}

	public void showWeather(Weather data) {
		this.data = data;
		ivWeather.setImageResource(WeatherUtils.getResId(data.weatherCode));
		// Without a date, the date and weekday texts keep whatever they showed before.
		if (data.date != null) {
			tvDate.setText(WeatherUtils.getDate(data.date));
			tvWeek.setText(WeatherUtils.getWeek(data.date));
		}
		tvWeather.setText(data.weather);
		tvTemp.setText(WeatherUtils.getTemp(data.minTemp, data.maxTemp));
	}

}
