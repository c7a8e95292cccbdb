/*
 * Hosts the web page for one article or vote item. setWebSetting prepares a given item view's
 * WebView, attaches its clients and script bridge, then loads the page from a cached HTML file,
 * from the network through mHandler, or from the bundled error page. While the page loads, image
 * resources are mapped to local file URLs in urls and downloaded in the background if absent, and
 * image links open a full-screen popup. When a non-error page finishes, the caller's handler gets
 * message 101 with the item id, and the page's init script runs three seconds later.
 */
package com.ellavel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.ImageLoadUtils;
import com.ellavel.entity.DataTransport;
import com.ellavel.loadimage.Utils;
import com.ellavel.ui.ArticleDiaoChaActivity;
import com.ellavel.wb.R;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleApagerItem extends FrameLayout {
	Context mContext;
	private CustomWebView mWebView;
	/**
	 * The single open image popup; it is dismissed and cleared before another is created, and when
	 * its view is tapped.
	 */
	public PopupWindow pop = null;

	public Map<String, String> urls = new HashMap<String, String>();
	public DBHelper db = DBHelper.getDBHelper();
	ArticleDiaoChaActivity activity = null;
	/**
	 * aid and item are set by setWebSetting and read later by mHandler when building the network
	 * URL.
	 */
	String aid = null;
	String item = null;

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Query tail added to network page URLs: key, user id, fixed platform "a", pid and
				// the URL-encoded device model. The logged URLs below leave it out.
				String tail = "&e=" + JniUtils.getkey()
						+ "&uid="
						+ PerfHelper.getStringData("p_user_setting") + "&platform=a"
						+ "&pid=" + FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(Build.MODEL);
				String mode = "day";
				// Items prefixed "dc" load vote info from the app API with both the numeric id and
				// aid; any other item loads the article URL with its id appended directly.
				if (item.startsWith("dc")) {
					((WebView) msg.obj).loadUrl(Urls.app_api + "?action=voteinfo" + tail+"&id="+ msg.arg1 + "&aid=" + aid + "&fontsize=" + PerfHelper.getStringData("p_text_setting")+"&mode="+mode);
					System.out.println("网页````:" +Urls.app_api + "?action=voteinfo" + "&id="+ msg.arg1 + "&aid=" + aid + "&fontsize=" + PerfHelper.getStringData("p_text_setting") + "&mode="+mode);
				} else {
					((WebView) msg.obj).loadUrl(getResources().getString(R.string.article_url) + msg.arg1
							+ tail + "&fontsize="+PerfHelper.getStringData("p_text_setting")+"&mode="+mode);
					System.out.println("网页:" +getResources().getString(R.string.article_url) + msg.arg1
							+ "&fontsize="+PerfHelper.getStringData("p_text_setting"));
				}
				break;
			case 1004:
				Utils.showToast(com.ellavel.dao.R.string.network_error);
				break;
			}
		};
	};

	public ArticleApagerItem(Context context, Handler handler,
			ArticleDiaoChaActivity activity) {
		super(context);
		this.mContext = context;
		this.activity = activity;
		this.handler = handler;
		setupViews();
	}

	public ArticleApagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Used only by the three-argument constructor; the attribute constructor neither inflates the
	 * layout nor sets the handler or activity.
	 */
	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				com.cyvenix.QuickCamDigitPhone.R.layout.article_item, null);
		mWebView = (CustomWebView) view.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_webview);
		addView(view);
	}

	/**
	 * Uses the WebView found inside itemview, which may differ from mWebView. The loading view is
	 * shown here and hidden again once an image resource loads or a non-data page finishes.
	 */
	public  void setWebSetting(String item, View itemview, String aid) {
		this.item = item;
		this.aid = aid;
		WebView mwv = (WebView) itemview.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_webview);
		TextView text = (TextView) itemview
				.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.web_item_text);
		View loading = itemview
				.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.loading_item);
		addweblistener(mwv, text, item,loading);
		// The loadhtml bridge is registered only from API 17 up, the level that honours
		// @JavascriptInterface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mwv.addJavascriptInterface(new LoadHtml(mwv), "loadhtml");
		}
		websetting(mwv, item);
		loading.setVisibility(View.VISIBLE);
		loadurls(item, mwv, text);
	}

	public void addweblistener(final WebView web, final TextView text,
			final String item,final View loading) {

		web.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves every touch to the WebView's own handling.
				return false;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {

			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	        	// Grants 5 * 1024 * 1024 = 5242880 bytes of web database storage whenever the
	        	// quota is exceeded.
	        	quotaUpdater.updateQuota(5 * 1024 * 1024);
	        }
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			protected void finalize() throws Throwable {
				System.out.println("-finalize-");
				super.finalize();
			}
		});
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from navigating: image links show a popup and
				// the three touch-event pseudo URLs are swallowed; any other URL falls through to
				// false and loads normally.
				boolean handled=true;
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					final View v = LayoutInflater.from(getContext()).inflate(R.layout.article_bigimage, null);
					v.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					pop = new PopupWindow(v, PerfHelper.getIntData(PerfHelper.P_PHONE_W),
							PerfHelper.getIntData(PerfHelper.P_PHONE_H));
					final TextView imageInfo = (TextView) v
							.findViewById(R.id.image_info);
					final ImageView bigimage = (ImageView) v
							.findViewById(R.id.articl_big_image);
					Handler imageHandler = new Handler() {
						public void handleMessage(Message msg) {
							if (bigimage != null) {
								DataTransport dt = (DataTransport) msg.obj;
								Bitmap bitmap = ((BitmapDrawable) dt.bit)
										.getBitmap();
								// Clamps the displayed size to at most 750 by 440, keeping smaller
								// sides; a 1000x300 bitmap shows at 750x300.
								int image_w = bitmap.getWidth() > 750 ? 750 : bitmap.getWidth();
								int image_h = bitmap.getHeight() > 440 ? 440 : bitmap.getHeight();
								bigimage.setLayoutParams(new LayoutParams(image_w, image_h, Gravity.CENTER));
								bigimage.setImageDrawable(dt.bit);
							}
						};
					};
					// The download runs off the UI thread and hands its result to imageHandler,
					// which was created on the calling thread and so updates the views there.
					new Thread() {
						public void run() {
							ImageLoadUtils.downloadFile(url, imageHandler);
						}
					}.start();
					pop.showAtLocation(view, Gravity.CENTER, 0, 0);
				}else if("ellavel:touch:start".equals(url)||"ellavel:touch:move".equals(url)||"ellavel:touch:end".equals(url)){
				}else{
					handled=false;
				}
				return handled;
			}

			@Override
			public void onLoadResource(WebView view, final String resourceUrl) {
				// Resources with a file URL are skipped entirely, including the super call.
				if(!resourceUrl.startsWith("file")){
					if (resourceUrl.endsWith("png") || resourceUrl.endsWith("jpg")) {
						loading.setVisibility(View.GONE);
						final String imagename = FileUtils
								.converPathToName(resourceUrl);
						urls.put(resourceUrl.replace(Urls.main, "").replaceAll(
								"file://", ""),
								"file://" + FileUtils.sdPath + "image/"+ imagename);
						new Thread() {
							public void run() {
								try {
									// Downloads only when the local copy does not yet exist;
									// failures are printed and otherwise ignored.
									if (!FileUtils.isFileExist("image/"+ imagename)) {
										ImageLoadUtils
												.downloadFile(resourceUrl,null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
					super.onLoadResource(view, resourceUrl);
				
				}
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				// data: URLs do nothing here; the bundled error page only hides the loading view
				// and gets no init script, message or ad.
				if (!url.startsWith("data")) {
					loading.setVisibility(View.GONE);
					if(!"file:///android_asset/errorzh.html".equals(url)){
						// init() is run 3000 ms after finishing, through the caller's handler, so
						// that handler must be non-null.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								view.loadUrl("javascript:init()");
								view.postInvalidate();
							}
						}, 3000);
						System.out.println("ooooo");
					view.postInvalidate();
					Message msg = new Message();
					msg.what = 101;
					msg.obj = item;
					handler.sendMessage(msg);
					RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					// Fills the parent with a 2-pixel top margin.
					aParams.setMargins(0, 2, 0, 0);
					view.setLayoutParams(aParams);
							new ClientShowAd().showAdPOP_UP(activity, 5, "");
						super.onPageFinished(view, url);
					
				}}
			}
		});
	}

	public void websetting(WebView wsv, String item) {
		wsv.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wsv.removeJavascriptInterface("searchBoxJavaBridge_");
			wsv.removeJavascriptInterface("accessibility");
			wsv.removeJavascriptInterface("accessibilityTraversal");
		}
		wsv.getSettings().setDatabaseEnabled(true);
		wsv.getSettings().setDomStorageEnabled(true);
		// Web databases are kept in a private app directory named "database" followed by the
		// package name.
		String dir = mContext.getApplicationContext()
				.getDir("database" + mContext.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getPath();
		wsv.getSettings().setDatabasePath(dir);
	}

	public void loadurls(String item, WebView wsv, TextView loadtexts) {
		// A cached file at html/<item>.html wins over the network; the network path needs item to
		// be digits, optionally with "dc", since the rest is parsed as an int.
		File file = new File(FileUtils.sdPath + "html/" + item + ".html");
		String mode = "day";
		if (file.exists()) {
			wsv.loadUrl("file://" + file.getAbsolutePath()+"?fontsize="+PerfHelper.getStringData("p_text_setting")+"&mode="+mode);
		} else if (Utils.isNetworkAvailable(mContext)) {
			Message msg = new Message();
			msg.obj = wsv;
			System.out.println("["+item+"]");
			msg.arg1 = Integer.parseInt(item.replace("dc", ""));
			msg.what = 1001;
			mHandler.sendMessage(msg);
		} else {
			wsv.loadUrl("file:///android_asset/errorzh.html");
			return;
		}
		String fontsize = PerfHelper.getStringData("p_text_setting");
		System.out.println(fontsize+"    字体");
		// Font size "b" or "s" is passed through; any other setting, including none, becomes "m".
		if("b".equals(fontsize)){
			wsv.loadUrl("javascript:fontSize('b')");
		}else if("s".equals(fontsize)){
			wsv.loadUrl("javascript:fontSize('s')");
		}else{
			wsv.loadUrl("javascript:fontSize('m')");
		}
	}

	private Handler handler;
	String shareURL;
	/**
	 * Holds the first 50 characters of the last HTML accepted by showHTML.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";

	public class LoadHtml {
		WebView loadweb;

		public LoadHtml(WebView web) {
			this.loadweb = web;
		}

		@JavascriptInterface
		public void drawOver() {
			loadweb.postInvalidate();
			// Script calls arrive on the bridge thread; the view is touched on the UI thread.
			loadweb.post(new Runnable() {
				public void run() {
					loadweb.refreshDrawableState();
					loadweb.invalidate();
				}
			});
		}

		@JavascriptInterface
		public synchronized void showHTML(String nid, String n_mark,
				String html) {
			/* Skip content that starts like the last handled page */
			if (html.indexOf(oldhtml) == -1) {
				try {
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					showError();
					return;
				}
			} else {
				return;
			}
			// Content carrying this marker text is dropped without further checks.
			if (html.indexOf("Vertical centering in valid CSS") != -1) {
				return;
			}
			if (html.indexOf("android-weberror.png") != -1) {
				showError();
			} else {
				// Tried in order big, cross, top; the first pattern with a match sets shareURL,
				// and it stays null if none match.
				final String regex1 = "/upload[\\w./]*big[\\w./]*(jpg|png)";
				final String regex2 = "/upload[\\w./]*cross[\\w./]*(jpg|png)";
				final String regex3 = "/upload[\\w./]*top[\\w./]*(jpg|png)";
				shareURL = shareURL(regex1, html);
				if (shareURL == null && (shareURL = shareURL(regex2, html)) == null) {
					shareURL = shareURL(regex3, html);
				}
				urls.put("/ms_images/plug_iphone4.png", "file://"+ FileUtils.sdPath + "/image/plug_iphone4.png");
				urls.put("/ms_images/look.png", "file://"+ FileUtils.sdPath + "/image/look.png");
				// Keys are used as regular expressions by replaceAll, so characters such as "."
				// match any character.
				for (Map.Entry<String, String> entry : urls.entrySet()) {
					html = html.replaceAll(entry.getKey(), entry.getValue());
				}
			}

		}

		/** The bundled error page, loaded on the UI thread from the bridge thread. */
		private void showError() {
			loadweb.post(new Runnable() {
				public void run() {
					loadweb.loadUrl("file:///android_asset/errorzh.html");
				}
			});
		}
	}

	/**
	 * Returns the whole first match of regex in html, or null; "/upload/pic/big_1.jpg" matches the
	 * big pattern in full.
	 */
	private String shareURL(String regex, String html) {
		String shareURL = null;
		Pattern patter = Pattern.compile(regex);
		Matcher match = patter.matcher(html);
		if (match.find()) {
			shareURL = match.group(0);
		}
		return shareURL;
	}
}
