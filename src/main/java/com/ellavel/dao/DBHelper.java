/*
 * Keeps the app's single SQLite database and gives typed helpers over it: raw counts and deletes,
 * one-column lookups, reflection that maps the public fields of an object to and from same-named
 * columns, a listinfo table that caches list JSON by key, and an apptime table of usage records
 * that can be exported as JSON and then cleared. All callers share the one instance from
 * getDBHelper. The schema comes from string-array resources rather than from code.
 */
package com.ellavel.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地数据库，表结构在数组appconfig_sql中
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	/**
	 * Lazily created by getDBHelper, which is synchronized so two threads cannot each build an
	 * instance.
	 */
	private static DBHelper helper;

	private DBHelper() {
		// Uses the application-wide context held in ShareApplication.share, so that must be set
		// before the first call to getDBHelper.
		super(ShareApplication.share, "ellavel.db", null, VERSION);
	}

	public static synchronized DBHelper getDBHelper() {
		if (helper == null)
			helper = new DBHelper();
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs each statement of the appconfig_sql array in order; a failing statement throws out
		// of onCreate.
		for (String sql : ShareApplication.share.getResources().getStringArray(R.array.appconfig_sql))
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade statements run first and onCreate then runs every create statement again, so the
		// upgrade list must leave no table in the way unless those statements tolerate existing
		// tables.
		for (String sql : ShareApplication.share.getResources().getStringArray(R.array.appconfig_sql_upgrade))
			db.execSQL(sql);
		onCreate(db);
	}

	/** 满足条件的行数 */
	public int counts(String table, String where) {
		// The where text is spliced into the SQL as given, so it must be a complete condition with
		// its own quoting; an empty where yields invalid SQL.
		Cursor c = getReadableDatabase().rawQuery("select count(*) from " + table + " where " + where, null);
		try {
			// count(*) yields one row, so the 0 branch only covers a cursor that cannot move.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/** 把对象中与表的列同名的字段存成一行 */
	public void insertObject(Object item, String table) throws Exception {
		// Reads at most one row just to learn the table's column names, which the cursor reports
		// even when the table is empty.
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, null, "1");
		List<String> columns = java.util.Arrays.asList(c.getColumnNames());
		c.close();
		ContentValues values = new ContentValues();
		// Only public fields, inherited ones included, are considered; a field is written only if
		// a column of that name exists and its value is not null, and every value is stored as its
		// String.valueOf text, e.g. an int 5 becomes "5".
		for (Field f : item.getClass().getFields()) {
			if (columns.contains(f.getName()) && f.get(item) != null)
				values.put(f.getName(), String.valueOf(f.get(item)));
		}
		// insertOrThrow raises SQLException on a constraint violation instead of returning -1.
		getWritableDatabase().insertOrThrow(table, null, values);
	}

	/** 第一行的一列，没有时返回"" */
	public String select(String table, String col, String where, String[] args) {
		Cursor c = getReadableDatabase().query(table, new String[] { col }, where, args, null, null, null, "1");
		try {
			// Returns "" both when no row matches and when the column is NULL, so callers cannot
			// tell the two apart.
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/** 把查询结果按列名填进cls的字段 */
	public <T> List<T> select(String table, Class<T> cls, String where, int offset, int limit) throws Exception {
		// No bind args and no ORDER BY, so row order is whatever SQLite returns.
		return select(table, cls, where, null, null, offset, limit);
	}

	public <T> List<T> select(String table, Class<T> cls, String where, String[] args, String orderBy, int offset,
			int limit) throws Exception {
		// The limit string uses SQLite's "offset,count" form: offset 20 and limit 10 give "20,10",
		// rows 21 to 30 of the result.
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy, offset + "," + limit);
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				// cls needs a public no-argument constructor, or newInstance throws.
				T t = cls.newInstance();
				for (Field f : cls.getFields()) {
					int i = c.getColumnIndex(f.getName());
					// Fields with no matching column or a NULL value keep whatever the constructor
					// set.
					if (i < 0 || c.isNull(i))
						continue;
					// Only int and String fields are filled; fields of any other type are left
					// untouched.
					if (f.getType() == int.class)
						f.setInt(t, c.getInt(i));
					else if (f.getType() == String.class)
						f.set(t, c.getString(i));
				}
				list.add(t);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 缓存一页列表的json */
	public void insert(String key, String json, String type) {
		ContentValues values = new ContentValues();
		values.put("listkey", key);
		values.put("json", json);
		values.put("listtype", type);
		// insert reports failure by returning -1 rather than throwing, so a failed cache write
		// raises nothing.
		getWritableDatabase().insert("listinfo", null, values);
	}

	public void deleteall(String[] sqls) {
		// Each statement runs on its own rather than in one transaction, so a failure part way
		// leaves the earlier statements applied.
		for (String sql : sqls)
			getWritableDatabase().execSQL(sql);
	}

	public void insert_apptime(String type, String s_time, String e_time, String mark, String aid, String open_mode) {
		// Values are bound as arguments, so text containing quotes needs no escaping.
		getWritableDatabase().execSQL("insert into apptime(type,s_time,e_time,mark,aid,open_mode) values(?,?,?,?,?,?)",
				new Object[] { type, s_time, e_time, mark, aid, open_mode });
	}

	public void up_appendtime(String s_time, String e_time, String mark) {
		// Matches on s_time alone, so every record with that start time is updated; the overload
		// below also requires aid to match.
		getWritableDatabase().execSQL("update apptime set e_time=?,mark=? where s_time=?", new Object[] { e_time, mark, s_time });
	}

	public void up_appendtime(String s_time, String e_time, String aid, String mark) {
		getWritableDatabase().execSQL("update apptime set e_time=?,mark=? where s_time=? and aid=?",
				new Object[] { e_time, mark, s_time, aid });
	}

	/** 所有使用时间记录 */
	public JSONArray get_apptime() throws Exception {
		JSONArray array = new JSONArray();
		// Rows come back ordered by the id column.
		Cursor c = getReadableDatabase().query("apptime", null, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (String col : new String[] { "type", "s_time", "e_time", "mark", "aid", "open_mode" })
					row.put(col, c.getString(c.getColumnIndex(col)));
				array.put(row);
			}
		} finally {
			c.close();
		}
		return array;
	}

	public void delete_apptime() {
		// A null where clause removes every row.
		getWritableDatabase().delete("apptime", null, null);
	}
}
