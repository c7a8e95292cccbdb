/*
 * Builds the list requests sent to the server and reads the local copies of list data: cached page
 * JSON, favourites and read marks, all through the shared DBHelper. Every network URL gets the
 * same tail of identity parameters from getTail, and requests go out through
 * MySSLSocketFactory.getinfo.
 */
package com.ellavel.datasource;

import android.os.Build;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 列表数据：网络、本地缓存、收藏和阅读记录
 */
public class DNDataSource {

	/** 每个请求都带的参数 */
	public static String getTail() {
		// If anything here throws, the whole tail is dropped and "" is returned, so the request
		// goes out without any of these parameters.
		try {
			return "&e=" + JniUtils.getkey() + "&uid=" + PerfHelper.getStringData("p_user_setting")
					+ "&platform=a&pid=" + FinalVariable.pid + "&mobile=" + URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 取一页列表：url后接列表类型、偏移和条数 */
	public static String list_FromNET(String url, String oldtype, int page, int len, String parttype, boolean isfirst)
			throws Exception {
		// Offset is page times len, so page 2 with len 20 asks from offset 40; the empty parameter
		// list makes getinfo send a GET, and a null parttype is sent as the text "null".
		return MySSLSocketFactory.getinfo(url + URLEncoder.encode(oldtype, "UTF-8") + "&offset=" + page * len
				+ "&count=" + len + "&parttype=" + URLEncoder.encode(String.valueOf(parttype), "UTF-8") + getTail(),
				new ArrayList<NameValuePair>());
	}

	public static String list_FromNET(String url, List<NameValuePair> params) throws Exception {
		return MySSLSocketFactory.getinfo(url + getTail(), params);
	}

	/** 缓存的一页json（键为类型+parttype+页码），没有时返回"" */
	public static String list_FromDB(String key, int page, int count, String parttype) {
		// The cache key is the plain concatenation of key, parttype and page, e.g. "news", "3" and
		// 0 give "news30", so it must be built the same way as when the page was stored.
		return DBHelper.getDBHelper().select("listinfo", "json", "listkey=?", new String[] { key + parttype + page });
	}

	/** 收藏列表，type是show_type */
	public static Data list_Fav(String type, int page, int len) throws Exception {
		Data data = new Data();
		// Favourites come from listitemfa, highest id first, with the same page*len offset as the
		// network call.
		data.list = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type=?", new String[] { type },
				"id desc", page * len, len);
		return data;
	}

	/** 建立阅读记录 */
	public static void insertRead(String n_mark, String shorturl) {
		// With "or ignore", a row that breaks a table constraint is skipped instead of raising an
		// error.
		DBHelper.getDBHelper().getWritableDatabase().execSQL(
				"insert or ignore into readitem(n_mark,shorturl) values(?,?)", new Object[] { n_mark, shorturl });
	}

	public static void updateRead(String table, String n_mark, String col, String val) {
		// Table and column names go into the SQL text and only the value and n_mark are bound, so
		// table and col must be real names.
		DBHelper.getDBHelper().getWritableDatabase().execSQL("update " + table + " set " + col + "=? where n_mark=?",
				new Object[] { val, n_mark });
	}
}
