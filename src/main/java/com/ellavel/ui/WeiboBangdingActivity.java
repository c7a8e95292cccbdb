/*
 * Binds a share account by loading a web page in a WebView and watching the addresses it starts to
 * load. onCreate builds the bind address from the sname extra, then queues the load on the WebView
 * after clearing all cookies. An address with the canceled prefix closes the screen. One with the
 * binded prefix shows a local success page, then either fetches user info with the token after the
 * last '=' or marks the account bound at once. The handler stores profile fields under the
 * per-name keys that SettingActivty and ShareActivity read.
 */
package com.ellavel.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博绑定页个性化，以方便后续分享
 * 
 */
public class WeiboBangdingActivity extends BaseActivity {
	private WebView webView;
	private JSONObject jo;
	private String mBindUrl = "";
	private ImageView tuijian_switch_imageview;
	private View tuijian_view;
	private View loading;
	private String sname = "";
	/**
	 * Starts true; findView turns it off for one name, and the image click toggles it. It is read
	 * only when a bind completes.
	 */
	private boolean tuijian_switch = true;

	Handler handler = new Handler() {
		// Code 10022 carries a JSONObject with name, profile_image_url and id. The bound flag is
		// set true before id is read, so when id is missing the catch sets it back to false. Code
		// 10002 clears all four keys and toasts the text after the first comma.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10022:
				jo = (JSONObject) msg.obj;
				String username;
				try {
					username = jo.getString("name");
					String img = jo.getString("profile_image_url");
					PerfHelper.setInfo("p_share_name_setting" + sname, username);
					PerfHelper.setInfo("p_share_user_image_setting" + sname, img);
					PerfHelper.setInfo("p_share_state_setting" + sname, true);
					PerfHelper.setInfo("p_share_user_id_setting" + sname, jo.getString("id"));
					Utils.showToast("绑定成功");
					WeiboBangdingActivity.this.setResult(10000, WeiboBangdingActivity.this.getIntent());
					WeiboBangdingActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					PerfHelper.setInfo("p_share_state_setting" + sname, false);
					Utils.showToast("用户信息获取失败");
					WeiboBangdingActivity.this.finish();
				}
				break;
			case 10002:
				String value = String.valueOf(msg.obj);
				PerfHelper.setInfo("p_share_state_setting" + sname, false);
				PerfHelper.setInfo("p_share_name_setting" + sname, "");
				PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
				Utils.showToast(value.substring(value.indexOf(",") + 1) + ",绑定失败");
				PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
				WeiboBangdingActivity.this.finish();
				break;
			}
		};

	};

	/**
	 * Every close path goes through here so the close animation follows super.finish.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding);
		// findView and onPageStarted call sname.equals, so they need a non-null sname extra.
		sname = getIntent().getStringExtra("sname");
		mBindUrl = "https://push.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting") + "&sname=" + sname;
		if ("renren".equals(sname)) {
			TextView tuijianttitle = (TextView) findViewById(R.id.bind_tuijian_title);
			tuijianttitle.setText("推荐此应用到我的人人");
		}
		findView();
		addListener();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (handler != null) {
					handler.cancel();
				}

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith("http://weibo_bind_canceled")) {
					WeiboBangdingActivity.this.finish();
				} else {
					if (url.startsWith("http://weibo_binded/")) {
						// Cache and history are cleared before the local success page loads, so
						// the bind pages are not kept in this WebView.
						webView.clearCache(true);
						webView.clearHistory();
						webView.loadUrl("file:///android_asset/bangdingsuccess.html");
						if (sname.equals("sina") || sname.equals("qq")) {
							try {
								String auth = url.substring(url.lastIndexOf("=")+1);
								WeiboShareDao.bind_get_userinfo(sname, auth, handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Other names fetch no user info; the flag alone marks them bound.
							PerfHelper.setInfo("p_share_state_setting" + sname, true);
							Utils.showToast("绑定成功");
							WeiboBangdingActivity.this.finish();
						}
						// Sent with "1" and the app version whenever the switch is on, even when
						// the branch above already called finish.
						if (tuijian_switch) {
							try {
								WeiboShareDao.bind_tuijian(sname, "1", ShareApplication.getVersion(), handler);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
					super.onPageStarted(view, url, favicon);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the spinner is shown here; the default return lets the WebView load the
				// address itself.
				loading.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The page is loaded on the UI thread, where the WebView must be called.
		webView.post(new Runnable() {
			public void run() {
				// The model name is URL-encoded because it can hold spaces. The appended Date text
				// makes each load address differ.
				String params = "&uid=" + PerfHelper.getStringData("p_user_setting") + "&e=" + JniUtils.getkey() + "&platform=a" + "&pid=" + FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
				webView.loadUrl(mBindUrl + "&date=" + new Date() + params);
			};
		});
	}

	public void findView() {
		webView = (WebView) findViewById(R.id.wb_bangding_webview);
		tuijian_switch_imageview = (ImageView) findViewById(R.id.bind_tuijian_switch);
		// The flag still holds its initial true here, so the open image is set; the sinazhuc
		// branch below then hides the row and turns the flag off.
		if (tuijian_switch) {
			tuijian_switch_imageview.setBackgroundResource(R.drawable.bind_tuijian_open);
		} else {
			tuijian_switch_imageview.setBackgroundResource(R.drawable.bind_tuijian_close);
		}
		tuijian_view = findViewById(R.id.bind_tuijian);
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		TextView tvModuleName = (TextView) findViewById(R.id.bind_bangding_titletext);
		// Names not listed keep the layout's title text.
		if (sname.equals("sina")) {
			// 新浪
			tvModuleName.setText("新浪微博绑定");
		} else if (sname.equals("qq")) {
			// 腾讯
			tvModuleName.setText("绑定腾讯微博");
		} else if (sname.equals("renren")) {
			// 人人
			tvModuleName.setText("绑定人人网");
		} else if (sname.equals("kaixin")) {
			// 开心
			tvModuleName.setText("绑定开心网");
		} else if (sname.equals("sinazhuc")) {
			tuijian_view.setVisibility(View.GONE);
			tuijian_switch = false;
		}
	}

	public void addListener() {
		tuijian_switch_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Image and flag flip together; the flag is read only when the bind address is
				// reached.
				if (tuijian_switch) {
					tuijian_switch_imageview.setBackgroundResource(R.drawable.bind_tuijian_close);
					tuijian_switch = false;
				} else {
					tuijian_switch_imageview.setBackgroundResource(R.drawable.bind_tuijian_open);
					tuijian_switch = true;
				}
			}
		});
	}

	/**
	 * Back is consumed so finish runs with its close animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back: // 返回
			finish();
			break;
		}
	}
}
