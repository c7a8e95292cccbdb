/*
 * Posts a comment on the article whose id comes in the "id" intent extra, along with the name of a
 * linked sharing account. The request runs on a worker thread. The server's msg is toasted, and a
 * code of 1 also closes the screen. finish is posted to the main thread because the reply arrives
 * on the worker.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 写评论：把文章id、内容和绑定帐号的名字发到pinglun_url，成功后关闭
 */
public class ArticlePinglunActivity extends BaseActivity {
	private String mId;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pinglun);
		mId = getIntent().getStringExtra("id");
		mContent = (EditText) findViewById(R.id.wb_pinglun_conmment);
	}

	@Override
	public void things(View view) {
		if (view.getId() == R.id.title_back) {
			finish();
		} else if (view.getId() == R.id.title_send) {
			send(mContent.getText().toString().trim());
		}
	}

	private void send(String content) {
		if ("".equals(content)) {
			Utils.showToast(R.string.not_null_tip);
			return;
		}
		String name = "";
		// The first account whose state flag is set supplies the name, checked in this order. With
		// neither set, the name is sent as the empty string.
		if (PerfHelper.getBooleanData("p_share_state_settingsina")) {
			name = PerfHelper.getStringData("p_share_name_settingsina");
		} else if (PerfHelper.getBooleanData("p_share_state_settingqq")) {
			name = PerfHelper.getStringData("p_share_name_settingqq");
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", mId));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("name", name));
		final String url = getString(R.string.pinglun_url) + DNDataSource.getTail();
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject(MySSLSocketFactory.getinfo(url, params));
					// showToast can be called from this worker thread because it moves to the main
					// thread itself; finish below needs an explicit post.
					Utils.showToast(json.optString("msg"));
					if (json.optInt("code") == 1)
						Utils.h.post(new Runnable() {
							public void run() {
								finish();
							}
						});
				} catch (Exception e) {
					// Any failure, including a reply that is not JSON, shows the network-error
					// text and keeps the screen open.
					Utils.showToast(com.ellavel.dao.R.string.network_error);
				}
			}
		}.start();
	}
}
