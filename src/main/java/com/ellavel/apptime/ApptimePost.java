/*
 * Uploads a batch of usage-time rows to the app API as a form post. The post carries action
 * "apptime" and the rows as JSON in "data". It runs on the calling thread and reports the outcome
 * to the given handler as one empty message.
 */
package com.ellavel.apptime;

import android.os.Handler;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传使用时间记录，结果发给handler：1成功，0失败，2出错
 */
public class ApptimePost {

	public static void post(JSONArray rows, Handler handler) {
		// A null or empty batch is reported as UP_APPTIME_NO without any network call.
		if (rows == null || rows.length() == 0) {
			handler.sendEmptyMessage(AppTimeStatisticsService.UP_APPTIME_NO);
			return;
		}
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "apptime"));
			params.add(new BasicNameValuePair("data", rows.toString()));
			JSONObject json = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api + "?" + DNDataSource.getTail(), params));
			// Only a response code of 1 is success. A missing code reads as 0 through optInt, so
			// it counts as failure.
			handler.sendEmptyMessage(json.optInt("code") == 1 ? AppTimeStatisticsService.UP_APPTIME_YES
					: AppTimeStatisticsService.UP_APPTIME_NO);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a response that is not JSON, is reported as
			// UP_APPTIME_ERROR.
			handler.sendEmptyMessage(AppTimeStatisticsService.UP_APPTIME_ERROR);
		}
	}
}
