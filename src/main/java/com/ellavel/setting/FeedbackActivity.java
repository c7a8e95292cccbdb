/*
 * Sends feedback text and a contact from a worker thread and reports the server's reply on the
 * main thread through handler. The reply's code travels as the message's what and its text as obj.
 * A code of 1 closes the screen after the toast; any other code leaves it open for another try.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 意见反馈：内容和联系方式提交到suggest_url
 */
public class FeedbackActivity extends BaseActivity {
	EditText info, contact;

	// what为服务器的code，obj为要提示的文字
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.showToast(String.valueOf(msg.obj));
			if (msg.what == 1)
				finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_st_feedback);
		info = (EditText) findViewById(R.id.suggest_info);
		contact = (EditText) findViewById(R.id.qq_info);
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_send:
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", info.getText().toString().trim()));
			params.add(new BasicNameValuePair("contact", contact.getText().toString().trim()));
			// Only the content must be non-empty, and index 0 is the content pair added above. A
			// blank contact is still sent.
			if ("".equals(params.get(0).getValue())) {
				Utils.showToast(R.string.not_null_tip);
				break;
			}
			new Thread() {
				public void run() {
					// The message starts as what 0 with the network-error text. If the request or
					// JSON parsing throws, that default is shown and the screen stays open. A
					// reply without code also yields 0 through optInt.
					Message msg = handler.obtainMessage(0, getString(com.ellavel.dao.R.string.network_error));
					try {
						JSONObject json = new JSONObject(MySSLSocketFactory.getinfo(getString(R.string.suggest_url)
								+ DNDataSource.getTail(), params));
						msg.what = json.optInt("code");
						msg.obj = json.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
			break;
		}
	}
}
