/*
 * Shows a news article and the surveys attached to it as swipeable pages, each page being a
 * WebView, and handles favoriting, font size, refresh, copy and sharing for that article. onCreate
 * reads the article from the Intent and builds the page list in addViewPager: the article id
 * first, then one "dc"-prefixed id per survey. initData binds the fields wv, loading_item and the
 * reading-time record to whichever page is current; onPageSelected and a delayed Handler message
 * call it again. The toolbar buttons all go through onArticle_MenuClick, and WeChat sharing may
 * first fetch a short link that comes back through wxHandler.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.kksm.adapter.ArticlePagerAdapter;
import com.ellavel.loadimage.Utils;
import com.ellavel.wb.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调查
 */
public class ArticleDiaoChaActivity extends BaseArticleActivity implements
		ViewPager.OnPageChangeListener {
	public DBHelper db = DBHelper.getDBHelper();
	/**
	 * Index into pageIds of the visible page. Each page view is found with findViewById using this
	 * index, so the pager's page views carry their position as their id.
	 */
	public int current_index = 0;
	public String shareURL = null;
	public ViewPager webview_pager;
	/**
	 * Only showhead is read in the code below: it gates the double-tap toggling of the title bar.
	 */
	public boolean showbotton = true;
	public boolean showhead = true;
	public ImageView sma_btn = null;
	public ImageView big_btn = null;

	ArticleDiaoChaActivity activity = this;
	public FrameLayout head = null;

	/**
	 * Values are fractions of the view's own height. up_ta slides the title bar in from one height
	 * above (-1 to 0), and down_ta slides in from below. up_ta_out and down_ta_out slide out
	 * upward and downward. init_Animations gives them a linear 500 ms timing.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
	public TranslateAnimation down_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
	public TranslateAnimation down_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

	/**
	 * Receives touch events only through the listener that onPageSelected puts on the current
	 * WebView.
	 */
	public GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {

				// 双击显示或隐藏标题栏
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					System.out.println("双击");
					// A visible title bar slides up and is hidden, and a hidden one slides back
					// in. When showhead is false a double tap does nothing.
					if (head.getVisibility() == View.VISIBLE) {
						if (showhead) {
							head.startAnimation(up_ta_out);
							head.setVisibility(View.GONE);
						}
					} else {
						if (showhead) {
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
						}
					}
					// SimpleOnGestureListener's default onDoubleTapEvent returns false, so the tap
					// is never marked as consumed.
					return super.onDoubleTapEvent(e);
				};

			});
	String zoukan = "";
	String zoukan_name = "";
	ArticlePagerAdapter aPagerAdapter = null;
	/**
	 * Ordered page ids: index 0 is the article nid, and the "dc"+survey ids follow in the order
	 * they appear in other1. A pager position is an index into this list.
	 */
	ArrayList<String> pageIds = null;
	/**
	 * WebView of the current page. It is re-bound on every page change and in initData, and stays
	 * null while the current page view has not been created.
	 */
	public WebView wv = null;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Closes the reading-time record of the page being left before current_index and item_id
		// move to the new page; initData then starts a new record. There is none yet when the page
		// is swiped before the delayed first initData.
		if (time != null)
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "0");
		current_index = position;
		// item_id is what the refresh menu uses to tell a survey page (prefix "dc") from the
		// article page.
		item_id = pageIds.get(position);
		initData();
		wv = null;
		// Looks up the WebView of the new page again so a touch listener can be attached to it.
		// initData does the same lookup but attaches no listener.
		wv = (WebView) webview_pager.findViewById(current_index).findViewById(
				com.cyvenix.QuickCamDigitPhone.R.id.article_webview);
		// Returning false passes each event on to the WebView, so scrolling and link taps still
		// work while the gesture detector watches for double taps.
		wv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// The stored size is pushed into the page through its fontSize script function. Any value
		// other than s, m or b, including a missing one, sends nothing.
		String text = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(text)) {
			wv.loadUrl("javascript:fontSize('s')");
		} else if ("m".equals(text)) {
			wv.loadUrl("javascript:fontSize('m')");
		} else if ("b".equals(text)) {
			wv.loadUrl("javascript:fontSize('b')");
		}

	}

	@Override
	public void onCreate(Bundle save) {
		// The order below matters. findView sets favorite_image before addListener uses it, and
		// addViewPager creates webview_pager before initData reads it. If the pager has not built
		// the page view for current_index yet, initData returns early, and the 1001 message posted
		// 500 ms later runs it again.
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		super.onCreate(save);
		setContentView(com.cyvenix.QuickCamDigitPhone.R.layout.article_diaocha);

		head = (FrameLayout) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_title_content);

		String appId = getResources().getString(R.string.wx_app_id); // 填应用AppId
		// api is the WeChat handle that the share flow uses for its install, version and send
		// checks.
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		Intent intent = getIntent();
		// The "item" extra is dereferenced throughout the class, so the Intent must carry it.
		// current_index defaults to 0 and must be a valid index into pageIds.
		mCurrentItem = (Listitem) intent.getSerializableExtra("item");
		current_index = intent.getIntExtra("current_index", 0);
		parttype = intent.getStringExtra("parttype");

		// An "items" list in the Intent is stored application-wide, and parttype is then forced to
		// "push" whatever the Intent said.
		if (intent.getSerializableExtra("items") != null) {
			// 如果为外推获取所有的列表存储的文章
			ShareApplication.items = (List) intent
					.getSerializableExtra("items");
			parttype = "push";
		}
		head = (FrameLayout) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_title_content);
		// 打开的文章记为已读
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		findView();
		addListener();
		init_Animations();
		addViewPager();
		initData();

	}

	public String parttype;

	/** 标题按钮处理跳转 **/
	public void changeModel(View v) {
		// The return button finishes the activity. The comment button opens the comment list by
		// action name, always with count "0" and the article nid. Other ids are ignored.
		switch (v.getId()) {
		case com.cyvenix.QuickCamDigitPhone.R.id.title_return:
			finish();
			break;
		case com.cyvenix.QuickCamDigitPhone.R.id.title_comment:
			Intent commentlist = new Intent();
			commentlist.putExtra("count", "0");
			commentlist.putExtra("id", mCurrentItem.nid);
			commentlist.setAction(getResources().getString(
					R.string.activity_article_comment_list));
			startActivity(commentlist);
			break;
		}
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

	/**
	 * 添加文章及调查页面的ViewPager
	 */
	public void addViewPager() {
		System.out.println("--------\t " + mCurrentItem.other1);
		// A null other1 gives an empty array, and the literal text "null" is skipped by the check
		// below. For example, nid "900" with other1 "12,15" gives pageIds ["900", "dc12", "dc15"].
		String[] surveyIds = mCurrentItem.other1 == null ? new String[0]
				: mCurrentItem.other1.split(",");
		System.out.println(surveyIds.toString());
		// 文章id之后依次加入调查id
		pageIds = new ArrayList<String>();
		pageIds.add(mCurrentItem.nid);

		if (mCurrentItem.other1 != null && !"null".equals(mCurrentItem.other1)) {

			for (int i = 0; i < surveyIds.length; i++) {
				pageIds.add("dc" + surveyIds[i]);
			}
		}
		// Throws if the current_index from the Intent is past the last page.
		item_id = pageIds.get(current_index);
		webview_pager = (ViewPager) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.webview_viewpager);
		// The adapter gets mHandler, so page-level events arrive as messages 1001 and 1004.
		aPagerAdapter = new ArticlePagerAdapter(this, pageIds, activity, mHandler);

		webview_pager.setAdapter(aPagerAdapter);
		System.out.println("    -         " + current_index);
		// The position is set before the listener is registered, so onPageSelected does not fire
		// for the first page. That is why the delayed message below starts the first initData.
		webview_pager.setCurrentItem(current_index);
		webview_pager.setOnPageChangeListener(this);
		handler.sendEmptyMessageDelayed(1001, 500); // 延迟0.5秒显示
	}

	/** 查找页面控件 **/
	public void findView() {
		load = findViewById(com.cyvenix.QuickCamDigitPhone.R.id.loading);
		// The full-screen loading view starts hidden and is hidden again by the 1001 message.
		load.setVisibility(View.GONE);
		sma_btn = (ImageView) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.small_text_btn);
		big_btn = (ImageView) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.big_text_btn);

		favorite_image = (ImageView) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_favorite_btn);
		date_image = (ImageView) findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_date_btn);
		loadtext = (TextView) load.findViewById(R.id.loading_text);
	}

	/**
	 * Sends a synthetic left-Shift key-down to the WebView to put it into text-selection mode. Any
	 * exception is ignored.
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
		}
	}

	/**
	 * Set to true when text selection starts.
	 */
	static boolean mIsSelectingText = false;

	/** 开始复制 **/
	public static synchronized void selectAndCopyText(WebView v) {
		// Calls WebView.emulateShiftHeld by reflection: the form with a boolean argument when the
		// target SDK is 5 or lower, otherwise the form with no argument. If either call throws,
		// the method falls back to the synthetic key event.
		try {
			mIsSelectingText = true;

			if (v.getContext().getApplicationInfo().targetSdkVersion <= 5) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						boolean.class);
				m.invoke(v, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld");
				m.invoke(v);
			}

		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem menuitem;
		// Build.VERSION.SDK is a string and must be parsed. The copy entry appears only below API
		// 14.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			menuitem = menu.add(1, 1, 0, getResources().getString(
					com.cyvenix.QuickCamDigitPhone.R.string.menu_article_copy));
			menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case 1:
						selectAndCopyText(wv);
						break;
					default:
						break;
					}

					return false;
				}
			});

		}
		menuitem = menu.add(1, 2, 0, getResources().getString(
				com.cyvenix.QuickCamDigitPhone.R.string.menu_article_reflash));
		menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case 2:
					// The cached page file is always named after the article nid, including on
					// survey pages. Deleting it makes the next load fetch the page from the
					// network.
					File f = new File(FileUtils.sdPath + "html/"
							+ mCurrentItem.nid + ".html");
					if (f.exists()) {
						f.delete();
					}
					loading_item.setVisibility(View.VISIBLE);
					try {
						wv.clearCache(false);
						wv.clearHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String mode = "day";
					RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					aParams.setMargins(0, 0, 0, 0);
					wv.setLayoutParams(aParams);
					// Blanks the WebView before the new URL starts loading.
					wv.loadData("", "", "");
					// Common query parameters: a key from JniUtils, the user id, platform "a", pid
					// and the URL-encoded device model. mHandler builds the same string.
					String st = "&e=" + JniUtils.getkey() + "&uid="
							+ PerfHelper.getStringData("p_user_setting")
							+ "&platform=a" + "&pid=" + FinalVariable.pid
							+ "&mobile=" + URLEncoder.encode(Build.MODEL);
					// 调查
					if (item_id != null && item_id.startsWith("dc")) {
						// Survey pages load the voteinfo action with the "dc" prefix removed (for
						// example "dc12" becomes id 12) and a fixed day mode. Article pages load
						// the article URL built from the nid. When item_id is null nothing is
						// loaded.
						wv.loadUrl(Urls.app_api
								+ "?action=voteinfo"
								+ st
								+ "&id="
								+ item_id.replace("dc", "")
								+ "&fontsize="
								+ PerfHelper
										.getStringData("p_text_setting")
								+ "&mode=" + mode);
					} else {
						if (item_id != null)
							wv.loadUrl(getResources().getString(
									R.string.article_url)
									+ mCurrentItem.nid
									+ st
									+ "&fontsize="
									+ PerfHelper
											.getStringData("p_text_setting")
									+ "&mode=" + mode);

					}
					break;
				default:
					break;
				}

				// Returning false leaves the click unconsumed, so other menu handlers may still
				// run.
				return false;
			}
		});
		return true;
	}

	/**
	 * After each page load, layout params are set first with zero margins and then with a 2-pixel
	 * top margin, and each setLayoutParams call asks the WebView to lay out again. Installing this
	 * client replaces any WebViewClient already on the view.
	 */
	private void webdoudong(WebView wv) {
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				aParams.setMargins(0, 0, 0, 0);
				view.setLayoutParams(aParams);
				aParams.setMargins(0, 2, 0, 0);
				view.setLayoutParams(aParams);
				super.onPageFinished(view, url);
			}
		});

	}

	/**
	 * * 添加栏目目控件的处理接口
	 */
	public void addListener() {
		// Every toolbar button shares one listener, which forwards to onArticle_MenuClick.
		// findView must have run first, or favorite_image is still null.
		favorite_image.setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_preve_btn).setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_next_btn).setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_share_btn).setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_date_btn).setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.big_text_btn).setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.small_text_btn).setOnClickListener(click);
		findViewById(com.cyvenix.QuickCamDigitPhone.R.id.article_more_btn).setOnClickListener(click);
	}

	public void addClientShow() {
	}

	public View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onArticle_MenuClick(v);
		}
	};
	public static int page = 0;
	ImageView favorite_image = null;// 是否收藏按钮
	ImageView date_image = null;// 时间按钮
	TextView loadtext = null;// 加载描述
	int count = 15;
	String oldtype = null;
	Data data = null;
	String tablename = "listitemfa";

	/** 加载数据 **/
	public void initData() {
		wv = null;
		// Returns early, leaving wv null, until the pager has created the view for current_index.
		if (webview_pager.findViewById(current_index) == null) {
			System.out.println("空" + current_index);
			return;
		}
		wv = (WebView) webview_pager.findViewById(current_index).findViewById(
				com.cyvenix.QuickCamDigitPhone.R.id.article_webview);
		loading_item = webview_pager.findViewById(current_index).findViewById(
				com.cyvenix.QuickCamDigitPhone.R.id.loading_item);

		// Starts a new reading-time record. It is always keyed by the article nid, even on survey
		// pages, and onPageSelected or onDestroy closes it.
		start_time = new Date();
		time = new SetApptime(start_time, "article", mCurrentItem.nid, "net");

		// The favorite icon reflects whether listitemfa holds a row with this n_mark.
		if (DBHelper.getDBHelper().counts(tablename,
				nMarkClause(mCurrentItem.n_mark)) > 0) {
			favorite_image.setBackgroundResource(com.cyvenix.QuickCamDigitPhone.R.drawable.faved_btn);
		} else {
			favorite_image.setBackgroundResource(com.cyvenix.QuickCamDigitPhone.R.drawable.fav_btn);
		}
		String text = PerfHelper
				.getStringData("p_text_setting");
		if ("s".equals(text)) {
			wv.loadUrl("javascript:fontSize('s')");
		} else if ("m".equals(text)) {
			wv.loadUrl("javascript:fontSize('m')");
		} else if ("b".equals(text)) {
			wv.loadUrl("javascript:fontSize('b')");
		}
	}

	View load = null;

	@Override
	protected void onDestroy() {
		// 离开时记下当前页的阅读结束时间
		if (time != null)
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "0");
		super.onDestroy();
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any quotes inside, so "a'b"
	 * becomes n_mark='a''b'. A null mark becomes the quoted text 'null'.
	 */
	private static String nMarkClause(String nMark) {
		return "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(nMark));
	}

	/**
	 * 菜单对应的处理事件
	 */
	public void onArticle_MenuClick(View uview) {
		// Acts as a toggle: an existing favorite row is deleted, otherwise the item is inserted.
		// An insert failure is only printed, and the icon does not change.
		if (uview.getId() == com.cyvenix.QuickCamDigitPhone.R.id.article_favorite_btn) {// 收藏
			if (DBHelper.getDBHelper().counts(tablename,
					nMarkClause(mCurrentItem.n_mark)) > 0) {
				DBHelper.getDBHelper().delete(tablename, "n_mark=?",
						new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				uview.setBackgroundResource(com.cyvenix.QuickCamDigitPhone.R.drawable.fav_btn);
			} else {
				try {
					// The favorite row is stored with show_type "0". The assignment also changes
					// the in-memory item.
					mCurrentItem.show_type = "0";
					DBHelper.getDBHelper().insertObject(mCurrentItem, tablename);
					Utils.showToast("收藏成功");
					uview.setBackgroundResource(com.cyvenix.QuickCamDigitPhone.R.drawable.faved_btn);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (uview == sma_btn || uview == big_btn) {// 字号小一级或大一级
			// Steps one size along s, m, b and clamps at the ends. An unknown stored value is
			// treated as m. For example, stored "m" plus the big button gives "b", and "b" plus
			// the big button stays "b".
			List<String> sizes = java.util.Arrays.asList("s", "m", "b");
			int i = sizes.indexOf(PerfHelper.getStringData("p_text_setting"));
			if (i < 0)
				i = 1;
			i = uview == sma_btn ? Math.max(0, i - 1) : Math.min(2, i + 1);
			PerfHelper.setInfo("p_text_setting", sizes.get(i));
			wv.loadUrl("javascript:fontSize('" + sizes.get(i) + "')");
		} else if (uview.getId() == com.cyvenix.QuickCamDigitPhone.R.id.article_share_btn) {
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(com.ellavel.dao.R.string.network_error);
			} else {
				DBHelper db = DBHelper.getDBHelper();
				// Reuses the short link and share image cached in readitem for this article, when
				// a row exists.
				if (db.counts("readitem", nMarkClause(mCurrentItem.n_mark)) > 0) {
					String[] value = { mCurrentItem.n_mark };
					shorturl = db.select("readitem", "shorturl", "n_mark=?",
							value);
					picurl = db.select("readitem", "share_image", "n_mark=?",
							value);
				}
				new AlertDialog.Builder(this)
						.setTitle("分享方式")
						.setItems(
								getResources().getStringArray(
										R.array.article_list_name),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Dialog labels come from article_list_name and codes from
										// article_wb_list_name_sa at the same index, so the two
										// arrays must list entries in the same order.
										String sname = getResources()
												.getStringArray(
														R.array.article_wb_list_name_sa)[which];
										System.out.println(sname);
										if (sname.startsWith("wx")) {
											if (api.isWXAppInstalled()) {
												// "wx" sets weixin_type 0. Any other "wx"-prefixed
												// code sets 1 and needs a WeChat version of at least
												// TIMELINE_SUPPORTED_VERSION.
												if (sname.equals("wx")) {
													weixin_type = 0;
												} else {
													weixin_type = 1;
													if (api.getWXAppSupportAPI() < PicInfoActivity.TIMELINE_SUPPORTED_VERSION) {
														Utils.showToast(getResources()
																.getString(
																		R.string.fail_to_weixin_quan));
														return;
													}
												}
												// An empty short link triggers an asynchronous fetch
												// whose result arrives as message 10014 on
												// wxHandler. Otherwise the cached value is sent at
												// once.
												if ("".equals(shorturl)) {
													try {
														WeiboShareDao
																.weibo_get_shortid(
																		mCurrentItem.nid,
																		wxHandler);
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													sendToWeixin();
												}
											} else {
												Utils.showToast("尚未安装“微信”，无法使用此功能。");
											}
										} else if ("yj".equals(sname)) {
											shareEmail(shorturl, picurl,
													mCurrentItem.title);
										} else {
											// Every other code opens the generic share screen, and
											// null links or images are passed as empty strings.
											Intent it = new Intent();
											it.setAction(getResources()
													.getString(
															R.string.activity_share));
											it.putExtra("sname", sname);
											it.putExtra("shorturl",
													shorturl == null ? ""
															: shorturl);
											it.putExtra("aid",
													mCurrentItem.nid);

											it.putExtra("title",
													mCurrentItem.title);
											it.putExtra("picurl",
													picurl == null ? ""
															: picurl);
											it.putExtra("comment",
													mCurrentItem.des);
											startActivity(it);
										}
									}
								}).setNegativeButton("取消", null).show();
			}
		}

	}

	/**
	 * Given to the pager adapter. Message 1001 loads the article URL into the current WebView
	 * without a mode parameter, and 1004 shows the network-error toast.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				String st = "&e=" + JniUtils.getkey() + "&uid="
						+ PerfHelper.getStringData("p_user_setting")
						+ "&platform=a" + "&pid=" + FinalVariable.pid
						+ "&mobile=" + URLEncoder.encode(Build.MODEL);
				wv.loadUrl(getResources().getString(R.string.article_url)
						+ mCurrentItem.nid
						+ st
						+ "&fontsize="
						+ PerfHelper.getStringData("p_text_setting"));
				break;
			case 1004:
				Utils.showToast(com.ellavel.dao.R.string.network_error);
				break;
			}
		}
	};
	View loading_item = null;

	/**
	 * Receives only the 1001 message that addViewPager posts after 500 ms, which hides the loading
	 * view and binds the first page.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				load.setVisibility(View.GONE);
				initData();
				break;
			}
		}
	};
	/**
	 * Reading-time state for the current page. It is created in initData and closed in
	 * onPageSelected and onDestroy.
	 */
	Date start_time = null;
	SetApptime time = null;
	String item_id = null;

	Listitem itemprc = null;
	public static Listitem mCurrentItem_ = null;
	Object item = null;
	String shortID = null;
	/**
	 * Message 10014 carries the short link in obj, and 10002 reports that the fetch failed.
	 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 10014) {
				shorturl = String.valueOf(message.obj);
				System.out.println("................");

				// Builds the share text from the title, the description (cut to 50 characters when
				// longer) and the link. An 80-character description therefore contributes only its
				// first 50 characters.
				if (mCurrentItem.des.length() > 50) {
					shorturl = "  【" + mCurrentItem.title + "】  "
							+ mCurrentItem.des.substring(0, 50) + " " + shorturl;
				} else
					shorturl = "  【" + mCurrentItem.title + "】  "
							+ mCurrentItem.des + " " + shorturl;
				sendToWeixin();
				// 将短地址存入数据库中
				if (DBHelper.getDBHelper().counts("readitem",
						nMarkClause(mCurrentItem.n_mark)) > 0) {
					DNDataSource.updateRead("readitem", mCurrentItem.n_mark,
							"shorturl", shorturl);
				}
			} else if (message.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

}
