/*
 * Plain holder of one day's weather values; the int constructor sets only future.
 */
package com.ellavel.entity;

/**
 * 一天的天气，future为0是当天
 */
public class Weather {
	public int future, weatherCode;
	public String curTemp, maxTemp, minTemp, weather, humidity, windLevel, windDirection, date, city;

	public Weather() {
	}

	public Weather(int future) {
		this.future = future;
	}
}
