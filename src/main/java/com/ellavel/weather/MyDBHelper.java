/*
 * Reads and writes weather rows through the shared DBHelper, and looks up provinces and cities in
 * a separate read-only SQLite file. JsonDao replaces a city's rows with deleteWeather and then
 * insertWeather. The screens read them back with selectWeather, filtered by how many days ahead
 * they need. getCitys and queryCity only read the city database.
 */
package com.ellavel.weather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.City;
import com.ellavel.entity.Data;
import com.ellavel.entity.Province;
import com.ellavel.entity.Weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDBHelper {
	/**
	 * Shared helper for the weather tables; insertWeather, selectWeather and deleteWeather fetch
	 * it again when it is null.
	 */
	static DBHelper db = DBHelper.getDBHelper();
	static String DATABASE_PATH = "/data/data/" + ShareApplication.share.getPackageName() + "/lib/";
	/**
	 * Opened once when the class loads, read-only and without localized collators; getCitys and
	 * queryCity share this handle.
	 */
	static SQLiteDatabase citity_db = SQLiteDatabase.openDatabase(DATABASE_PATH + "libResidence.db.so", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	public static void insertWeather(List<Weather> datalist) {
		if (db == null)
			db = DBHelper.getDBHelper();
		// Each row goes through its own execSQL call. String.valueOf turns a null field into the
		// text "null", which selectWeather later returns unchanged.
		for (Weather data : datalist) {
			String insert = "insert into weather(future,date,cur_temp,min_temp,max_temp,weather,weather_code,humidity,wind_level,wind_direction,city) values(?,?,?,?,?,?,?,?,?,?,?);";
			db.getWritableDatabase().execSQL(insert, new Object[] { data.future, String.valueOf(data.date), String.valueOf(data.curTemp), String.valueOf(data.minTemp), String.valueOf(data.maxTemp), String.valueOf(data.weather), data.weatherCode, String.valueOf(data.humidity), String.valueOf(data.windLevel), String.valueOf(data.windDirection), String.valueOf(data.city) });
		}
	}

	public static void delete_pics() {
		String delete = "delete from  listitempicitem ";
		db.getWritableDatabase().execSQL(delete);
	}

	public static List<Weather> selectWeather(int future, String city) {
		if (db == null)
			db = DBHelper.getDBHelper();
		// future is joined into the SQL as a number, while city is bound as an argument. With
		// future = 3 the query returns today plus up to three days, ordered by future; with 0 it
		// returns only today.
		Cursor c = db.getReadableDatabase().query("weather", null, "future <=" + future + " and city=?", new String[] { String.valueOf(city) }, null, null, "future");
		List<Weather> l = new ArrayList<Weather>();
		// Only display fields are copied back; future and city are not set on the returned
		// objects.
		while (c.moveToNext()) {
			Weather t = new Weather();
			t.curTemp = c.getString(c.getColumnIndex("cur_temp"));
			t.maxTemp = c.getString(c.getColumnIndex("max_temp"));
			t.minTemp = c.getString(c.getColumnIndex("min_temp"));
			t.weather = c.getString(c.getColumnIndex("weather"));
			t.weatherCode = c.getInt(c.getColumnIndex("weather_code"));
			t.humidity = c.getString(c.getColumnIndex("humidity"));
			t.windLevel = c.getString(c.getColumnIndex("wind_level"));
			t.windDirection = c.getString(c.getColumnIndex("wind_direction"));
			t.date = c.getString(c.getColumnIndex("date"));
			l.add(t);
		}
		c.close();
		return l;
	}

	public static void deleteWeather(String city) {
		if (db == null)
			db = DBHelper.getDBHelper();
		String delete = "delete from weather where city=?";
		// Removes every day for this city, today and future alike.
		db.getWritableDatabase().execSQL(delete, new Object[] { String.valueOf(city) });
	}

	// 省市连动
	public static Data getCitys() {
		Data d = new Data();
		List<Province> l = new ArrayList<Province>();
		Map<String, List<City>> map = new HashMap<String, List<City>>();
		// For each province, ordered by pid, a second query collects its cities ordered by cid, so
		// the method runs one query per province plus one.
		Cursor c = citity_db.query("province_table", null, null, null, null, null, "pid");
		while (c.moveToNext()) {
			Province p = new Province();
			p.pid = c.getString(c.getColumnIndex("pid"));
			Cursor c1 = citity_db.query("city_table", null, "pid=" + p.pid, null, null, null, "cid");
			List<City> ct = new ArrayList<City>();
			while (c1.moveToNext()) {
				City city = new City();
				city.pid = c1.getString(c1.getColumnIndex("pid"));
				city.cid = c1.getString(c1.getColumnIndex("cid"));
				city.cname = c1.getString(c1.getColumnIndex("cname"));
				ct.add(city);
			}
			c1.close();

			// The map is keyed by province name, so if two provinces share a pname, only the later
			// city list is kept.
			p.pname = c.getString(c.getColumnIndex("pname"));
			l.add(p);
			map.put(p.pname, ct);

		}
		c.close();
		d.list = l;
		d.obj = map;
		return d;
	}

	/**
	 * 获取模糊城市
	 */
	public static List<City> queryCity(String city) {
		List<City> citys = new ArrayList<City>();
		String sql = "select c.cid,c.cname,c.pid,p.pname from city_table as c,province_table as p where p.pid=c.pid and c.cname like ?";
		// The term is wrapped in % on both sides, so it matches anywhere in the city name; an
		// empty term matches every city.
		Cursor cursor = citity_db.rawQuery(sql, new String[] { "%" + city + "%" });
		while (cursor.moveToNext()) {

			City c = new City();
			c.pid = cursor.getString(cursor.getColumnIndex("pid"));
			c.cid = cursor.getString(cursor.getColumnIndex("cid"));
			c.cname = cursor.getString(cursor.getColumnIndex("cname"));
			// The province is appended to the display name: cname "A" in province "B" becomes "A -
			// B".
			c.cname = c.cname + " - " + cursor.getString(cursor.getColumnIndex("pname"));
			citys.add(c);
		}
		cursor.close();
		return citys;
	}
}
