/*
 * Hosts a WebView that loads a fixed web address and keeps a local copy of each page reported back
 * to it. onCreate wires the back and forward buttons owned by MainActivity. onCreateview then
 * finds the views, installs the web clients, posts the load request and registers the "loadhtml"
 * script bridge. The bridge's showHTML hides the loading view, rewrites some image paths to files
 * on storage and writes the page once to html/<nid>.html, or falls back to a bundled error page.
 * Empty public methods such as onKeyReturn and onfindView are hooks for subclasses.
 */
package com.ellavel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.DBHelper;
import com.ellavel.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：网页文章Activity
*/
public class HsljArticleActivity extends FragmentActivity {
	public WebView wv = null;
	public DBHelper db = DBHelper.getDBHelper();
	public LinearLayout load = null;
	public int current_index;
	public String parttype;
	public String title = "";
	public String shortID = "";
	public String shareURL = null;
	// 底部菜单动画
	public boolean showbotton = true;
	// 头部菜单动画
	public boolean showhead = true;
	/**
	 * up_ta and down_ta slide a view into place from one full height above or below. The _out pair
	 * slide it out the same ways. init_Animations gives all four a linear 500 ms run.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
	public TranslateAnimation down_ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
	public TranslateAnimation up_ta_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
	public TranslateAnimation down_ta_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
	public int articleLayout = R.layout.article;
	public TextView loadtext;
	public SetApptime time;
	ProgressBar progressBar = null;
	public PopupWindow pop = null;
	public Map<String, String> urls = new HashMap<String, String>();
	/**
	 * Holds the first 50 characters of the last accepted page, and showHTML skips any page that
	 * contains them. The starting marker only blocks pages that contain that exact text.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";

	/**
	 * 链接点击事件处理方法
	 * 
	 * @param url
	 * */
	public boolean onClickLink(String url) {
		return false;
	}

	/**
	 * 界面加载完成处理
	 * */
	public void onPageFinish() {

	}

	// 点击事件的响应
	public void things(View v) {

	};

	public void addOptionMenus(Menu menu) {

	}

	/**
	 * 文章被删除时 处理
	 * */
	public void onArticleDestory() {

	}

	public void onfindView() {
	}

	// 为界面控件添加点击事件
	public void onArticle_Click(View v) {
	}

	/**
	 * 自定义返回事件逻辑 返回true就是默认逻辑，返回false就是不执行默认的逻辑
	 * */
	public boolean onKeyReturn() {
		return true;
	}

	public void init_Animations() {
		up_ta.setInterpolator(new LinearInterpolator());
		down_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		down_ta_out.setInterpolator(new LinearInterpolator());

		up_ta.setDuration(500);
		down_ta.setDuration(500);
		up_ta_out.setDuration(500);
		down_ta_out.setDuration(500);
	}
	
	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes only when onKeyReturn allows it, but the key is reported as
				// handled either way. A subclass returning false therefore swallows it fully.
				if (onKeyReturn()) {
					finish();
				}
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(articleLayout);
		progressBar = (ProgressBar) findViewById(com.ellavel.wb.R.id.progressBar);
		// These buttons are static fields of MainActivity and must be set before this activity is
		// created. Both route to qianhou, which picks the direction by view id.
		MainActivity.hslj_zuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qianhou(v);
			}
		});
		
		MainActivity.hslj_you.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qianhou(v);
			}
		});
		onCreateview();
	}

	// 界面初始化
	public void onCreateview() {
		Intent i = getIntent();
		current_index = i.getIntExtra("current_index", 0);
		parttype = i.getStringExtra("parttype");
		findView();
		addListener();
		initData();
		// The bridge is registered only on API 17 and later, where only @JavascriptInterface
		// methods are exposed to page scripts. It is still in place before the page loads, because
		// initData only posts the load request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(new LoadHtml(), "loadhtml");
		}
		init_Animations();
	}
	
	public class LoadHtml {
		@JavascriptInterface
		public synchronized void showHTML(String nid, String n_mark, String html) {
			if (html.indexOf(oldhtml) == -1) {
				handler.sendEmptyMessage(1001);
				try {
					// A page shorter than 50 characters throws here. It gets the error page and is
					// not saved, though the loading view was already hidden.
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(1005);
					return;
				}
				// Pages containing this text are neither saved nor replaced by the error page.
				if (html.indexOf("Vertical centering in valid CSS") == -1) {
					if (html.indexOf("android-weberror.png") == -1) {
						urls.put("/ms_images/plug_iphone4.png", "file://" + FileUtils.sdPath + "/image/plug_iphone4.png");
						urls.put("/ms_images/look.png", "file://" + FileUtils.sdPath + "/image/look.png");
						for (Map.Entry<String, String> item : urls.entrySet()) {// 特殊图片的处理
							html = html.replaceAll(item.getKey(), item.getValue());
						}
						File f = new File(FileUtils.sdPath + "html/");
						if (!f.exists()) {
							f.mkdirs();
						}
						File file = new File(FileUtils.sdPath + "html/" + nid + ".html");
						try {
							// An nid whose canonical path leaves the html folder, such as one
							// containing "../", makes the method return without writing.
							if (!file.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
								return;
							}
							// An existing copy is kept, so each nid is saved once and never
							// overwritten. Any error is printed and dropped.
							if (!file.exists()) {// 判断html文件是否存在 不存在创建新的
								file.createNewFile();
								try (FileOutputStream fos = new FileOutputStream(file)) {
									fos.write(html.getBytes("utf-8"));
									fos.flush();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}// 把页面存放到本地
					} else {
						mHandler.sendEmptyMessage(1005);
					}
				}
			}
		}

		@JavascriptInterface
		public void receiverArticle(String des) {
			// Only checks that des parses as JSON. The object is discarded and a parse error is
			// printed.
			try {
				JSONObject obj = new JSONObject(des);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void findView() {
		load = (LinearLayout) findViewById(R.id.loading);
		wv = (WebView) findViewById(R.id.article_webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// Web database storage goes into a private app directory named "database" plus the package
		// name.
		String databasePath = getApplicationContext().getDir("database" + getApplicationContext().getPackageName(), Context.MODE_PRIVATE)
				.getPath();
		wv.getSettings().setDatabasePath(databasePath);
		wv.setTag("webview");
		onfindView();
	}

	public void addListener() {
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Every quota request is answered with 5 * 1024 * 1024 = 5242880 bytes.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				System.out.println(progress);
				progressBar.setVisibility(View.VISIBLE);
				 HsljArticleActivity.this.setTitle("Loading…");
				 // Window progress runs to 10000, so page progress 100 maps to 10000. At 100 the
				 // bar is hidden again.
				 HsljArticleActivity.this.setProgress(progress * 100);
				progressBar.setProgress(progress);
				
				if (progress == 100) {
					 HsljArticleActivity.this.setTitle("完成");
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				// The default returns false, so the WebView opens the link itself. The URL is only
				// printed.
				return super.shouldOverrideUrlLoading(view, url);

			}

		});

	}

	static boolean mIsSelectingText = false;

	/**
	 * Emulates that key was held while single tap on screen.
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Starts text selection mode and copies selected text to clipboard <br/>
	 * <br/>
	 * <i>Reflection is used for getting access to non-public API.</i>
	 */
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			// Apps targeting API 5 or lower call the hidden emulateShiftHeld(boolean), and later
			// targets call the no-argument form. If reflection fails for any reason, a synthetic
			// left-shift press is sent instead. mIsSelectingText is set first and not cleared
			// here.
			if (v.getContext().getApplicationInfo().targetSdkVersion <= 5) {
				Method m = WebView.class.getMethod("emulateShiftHeld", new Class[] { boolean.class });
				m.invoke(v, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld");
				m.invoke(v);
			}
		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}

	// 界面数据初始化
	public void initData() {
		mHandler.sendEmptyMessage(1001);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// mHandler is created with the activity on the UI thread, so these cases run there
				// even when posted from the bridge. Code 1001 here starts loading, while 1001 on
				// handler hides the loading view.
				case 1001:
					wv.loadUrl("http://club.example/");
					break;
				case 1004:
					Utils.showToast(com.ellavel.dao.R.string.network_error);

					break;
				case 1005:// the error page, asked for from the script bridge thread
					wv.loadUrl("file:///android_asset/errorzh.html");
					break;
				default:
					break;
			}
		}

	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1001:
					load.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * 网页前进后退
	 * 
	 * @param v
	 */
	public void qianhou(View v) {
		// Clicks are ignored until findView has set wv.
		if (wv != null) {
			if (v.getId() == R.id.hslj_zuo) {
				wv.goBack();
			} else if (v.getId() == R.id.hslj_you) {
				wv.goForward();
			}
		}
	}
}
