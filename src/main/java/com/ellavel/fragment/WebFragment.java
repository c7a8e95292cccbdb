/*
 * Fetches a page address from the app API on a worker thread and shows it in a WebView. The
 * handler then loads it on the UI thread, or shows a toast if the fetch failed. onCreateView
 * builds the layout once, and setup runs in a fixed order: findView sets up the WebView,
 * addListener attaches the clients and buttons, and initData starts the fetch. JavaScript, DOM
 * storage and a per-package database folder are turned on for the page.
 */
package com.ellavel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebFragment extends Fragment {
	private static final String KEY_CONTENT = "PartFragment:parttype";
	/**
	 * Created with the fragment, on the thread that builds it, so messages from the worker run
	 * there. 1001 loads the url field and 1004 shows msgString; the worker sets both fields before
	 * sending.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				System.out.println("sssssssssssssssssssssss" + url);
				wv.loadUrl(url);
				break;
			case 1004:
				Utils.showToast(msgString);
				break;
			default:
				break;
			}
		}
	};
	public View mMain_layout;
	String parttype;
	public static WebFragment newInstance(String parttype) {
		WebFragment newFragment = new WebFragment();
		newFragment.init(parttype);
		return newFragment;
	}
	public void init(String parttype) {
		this.parttype = parttype;
	}
	LinearLayout mContainers = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is built and the fetch started only on the first call. Later calls detach
		// mMain_layout from the old wrapper before adding it to a new one, since a view can have
		// only one parent.
		if (mMain_layout == null) {
			mContainers = new LinearLayout(getActivity());
			mMain_layout = inflater.inflate(R.layout.activity_tg, null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		} else {
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
		}
		return mContainers;
	}
	/**
	 * findView must run first, because addListener and the later url load use wv.
	 */
	public void initListFragment(LayoutInflater inflater) {
		findView();
		addListener();
		initData();
	}
	WebView wv;
	private void addListener() {
		/*
		 * 辅助WebView处理Javascript的对话框、网站图标、网站标题以及网页加载进度等
		 */
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants a 5 * 1024 * 1024 = 5,242,880 byte quota on every request.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
			public void onProgressChanged(WebView view, int progress) {
				try {
					System.out.println(progress);
					progressBar.setVisibility(View.VISIBLE);
					getActivity().setTitle("Loading…");
					// The page reports progress as 0–100, while Activity.setProgress uses 0–10000,
					// hence the factor of 100. Any exception, for example when no activity is
					// attached, is swallowed.
					getActivity().setProgress(progress * 100);
					progressBar.setProgress(progress);
					if (progress == 100) {
						getActivity().setTitle("完成");
						progressBar.setVisibility(View.GONE);
					}
				} catch (Exception e) {	}
			}
		});
		/*
		 * WebViewClient主要帮助WebView处理各种通知、请求事件的
		 */
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		mMain_layout.findViewById(R.id.hslj_zuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wv.goBack();
			}
		});
		mMain_layout.findViewById(R.id.hslj_you).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wv.goForward();
			}
		});
	}

	String url = null;
	ProgressBar progressBar = null;

	/**
	 * The url is taken only when the response is longer than 2 characters and its code is 1;
	 * otherwise nothing is shown. Thrown errors lead to the failure toast.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				try {
					String response = FromNET(Urls.app_api, "tb");
					if (response != null && response.length() > 2) {
						System.out.println(response);
						JSONObject js = new JSONObject(response);
						if (1 == js.getInt("code")) {
							url = js.getString("url");
							System.out.println(url);
							mHandler.sendEmptyMessage(1001);
						}
					}
				} catch (Exception e) {
					msgString = "链接获取失败";
					mHandler.sendEmptyMessage(1004);
				}
			}
		}.start();
	}

	/**
	 * Posts the action as one form field and replaces each straight apostrophe in the reply with
	 * ‘.
	 */
	public static String FromNET(String url, String action) throws Exception {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("action", action));
		String result = MySSLSocketFactory.getinfo(url, list);
		return result.replaceAll("'", "‘");
	}

	String msgString;

	private void findView() {
		progressBar = (ProgressBar) mMain_layout.findViewById(com.ellavel.wb.R.id.progressBar);
		wv = (WebView) mMain_layout.findViewById(R.id.article_webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// The folder name is "database" plus the package name, opened with mode 0 (private).
		String dir = getActivity().getApplicationContext().getDir(
				"database" + getActivity().getApplicationContext().getPackageName(), 0).getPath();  
		wv.getSettings().setDatabasePath(dir);
		wv.setTag("webview");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves parttype under KEY_CONTENT.
		outState.putString(KEY_CONTENT, parttype);
	}
}
