/*
 * Stores one app usage session as a database row. The constructor formats the given date as a
 * yyyy-MM-dd HH:mm:ss string and inserts a row whose start and end are both that time, with status
 * "1". Either up_end_time overload then updates that row's end time and mark, locating it by the
 * saved start string.
 */
package com.ellavel.apptime;

import com.ellavel.dao.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SetApptime {
	private DBHelper db;
	private String type, s_time, e_time,mark,aid,open_mode;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
	private Date date;

	public SetApptime(Date date,String type , String aid,String open_mode) {
		this.type = type;
		this.aid = aid;
		this.open_mode = open_mode;
		this.date = date;
		Calendar c = new GregorianCalendar();
		if (c.getTimeZone().getID().toString() != "Asia/Shanghai") {
			// Formats in Asia/Shanghai time, so stored time strings share one zone across devices.
			sdf.getCalendar().setTimeZone(tz);
		}
		settime();
	}

	public void settime() {
		db = DBHelper.getDBHelper();
		s_time = sdf.format(date);
		// End equals start at insert, so a session that is never closed still has a complete row.
		e_time = s_time;
		try {
			db.insert_apptime(type, s_time, e_time, "1",aid,open_mode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void up_end_time(Date s_date,Date e_date,String mark){
		String e_time= sdf.format(e_date);
		try {
			// The row is located by the s_time string saved in settime, so up_end_time only works
			// after the constructor has inserted that row.
			db.up_appendtime(s_time, e_time, mark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the three-argument overload, but also passes aid on to the update.
	 */
	public void up_end_time(Date s_date,Date e_date,String aid,String mark){
		String e_time= sdf.format(e_date);
		try {
			db.up_appendtime(s_time, e_time,aid, mark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
