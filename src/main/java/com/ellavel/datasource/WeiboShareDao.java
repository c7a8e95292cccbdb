/*
 * Wraps the server's account-binding and sharing actions. Each public method names an action and
 * its form fields and passes them to call, which runs the POST on a new thread and sends one
 * message to the caller's Handler. A reply with code 1 goes to an Ok callback that sets the
 * message's what and obj. Any other code, or any exception, leaves what at 10002 with obj set to
 * "action,reason". Unbinding also clears the locally stored account settings.
 */
package com.ellavel.datasource;

import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 分享账号的绑定、解绑和短链接；结果发给传入的Handler：10000成功，10002失败（obj是原因），
 * 10022用户信息，10014短链接
 */
public class WeiboShareDao {

	/** 在后台请求action，code为1时把应答交给ok，否则发10002 */
	private static void call(final Handler handler, final String action, final String[] keyvalues, final Ok ok) {
		new Thread() {
			public void run() {
				// The message starts out as a failure (10002), so any path that does not reach a
				// successful done reports failure.
				Message msg = handler.obtainMessage(10002);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", action));
					// keyvalues alternates names and values and must have even length: {"sname",
					// s, "auth", a} becomes sname=s and auth=a.
					for (int i = 0; i < keyvalues.length; i += 2)
						params.add(new BasicNameValuePair(keyvalues[i], keyvalues[i + 1]));
					// The action and fields travel in the POST body, while the identity tail from
					// getTail goes in the query string.
					JSONObject json = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api + "?" + DNDataSource.getTail(), params));
					// optInt gives 0 when code is missing or not a number, which counts as
					// failure.
					if (json.optInt("code") == 1)
						ok.done(json, msg);
					else
						msg.obj = action + "," + json.optString("msg");
				} catch (Exception e) {
					// Network, JSON and callback exceptions all end up here, with the exception
					// message in place of the server's.
					msg.obj = action + "," + e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private interface Ok {
		void done(JSONObject json, Message msg) throws Exception;
	}

	/**
	 * Shared callback for actions whose success carries no data; it only switches what to 10000.
	 */
	private static final Ok OK = new Ok() {
		public void done(JSONObject json, Message msg) {
			msg.what = 10000;
		}
	};

	/** 解绑成功时同时清掉本地保存的账号 */
	public static void bind_unbinded(final String sname, Handler handler) {
		call(handler, "unbind", new String[] { "sname", sname }, new Ok() {
			public void done(JSONObject json, Message msg) {
				msg.what = 10000;
				// The four settings are keyed by the prefix plus sname, so only that account's
				// stored state is reset; this happens on the worker thread before the message is
				// sent.
				PerfHelper.setInfo("p_share_state_setting" + sname, false);
				PerfHelper.setInfo("p_share_name_setting" + sname, "");
				PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
				PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
			}
		});
	}

	public static void bind_get_userinfo(String sname, String auth, Handler handler) throws Exception {
		call(handler, "bind_userinfo", new String[] { "sname", sname, "auth", auth }, new Ok() {
			public void done(JSONObject json, Message msg) {
				// The whole reply object is passed on as obj for the receiver to read.
				msg.what = 10022;
				msg.obj = json;
			}
		});
	}

	public static void bind_tuijian(String sname, String state, String version, Handler handler) throws Exception {
		call(handler, "bind_tuijian", new String[] { "sname", sname, "state", state, "version", version }, OK);
	}

	public static void weibo_get_shortid(String nid, Handler handler) throws Exception {
		call(handler, "shortid", new String[] { "id", nid }, new Ok() {
			public void done(JSONObject json, Message msg) throws Exception {
				msg.what = 10014;
				msg.obj = json.getString("url");
			}
		});
	}

	/** 把文字分享到绑定的sname账号 */
	public static void weibo_share(String sname, String content, String aid, String picurl, Handler handler) {
		call(handler, "share", new String[] { "sname", sname, "content", content, "aid", aid, "picurl", picurl }, OK);
	}
}
