/*
 * Shows one article, taken from a list passed in the intent, inside a single AraticleFragment, and
 * handles the title-bar actions for it: back, favourite toggling against the listitemfa table,
 * sharing and opening the comment list. initFragment reads position and items and sets
 * mCurrentItem, which the click handlers, message handlers and comment-count code all read
 * afterwards. Sharing to WX goes through shorturl: an empty one is fetched by WeiboShareDao, whose
 * 10014 reply to wxHandler calls sendToWeixin. That thread builds a thumbnail and posts 1001 back
 * to wxHandler, which sends the request. onResume fetches the comment count on a background thread
 * and shows it through Utils.h.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.Rotate3dAnimation;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 详细文章可以左右滑动浏览
 *
 */
public class ArticleActivity extends BaseArticleActivity implements ImageDetailViewPager.OnViewListener {

	// 文章列表
	List<Listitem> items;
	// fragment用来展示文章详情
	AraticleFragment mCurrentFrag = null;
	// 当前添加到界面上的fragment
	Fragment frag = null;
	// view的位置
	int position = 0;
	// 动画
	TranslateAnimation top_ta_in = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1, // 动画开始的位置
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	/**
	 * Slides the title bar from its place up by its own full height; Y values are fractions of the
	 * view's own height, so -1 means one height above.
	 */
	TranslateAnimation top_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, // 动画开始的位置
			TranslateAnimation.RELATIVE_TO_SELF, -1);
	/**
	 * Mirror of top_ta_in for the bottom bar: it starts one own height below and ends in place.
	 */
	TranslateAnimation botton_ta_in = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1, // 动画开始的位置
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	/**
	 * Mirror of top_ta_out: it ends one own height below.
	 */
	TranslateAnimation botton_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, // 动画开始的位置
			TranslateAnimation.RELATIVE_TO_SELF, 1);


	// 左右滑动的viewpager
	ImageDetailViewPager webview_viewpager = null;

	/**
	 * FX is looked up before initFragment so it is set before anything reads it; the ad calls are
	 * posted to Utils.h and run 4000 ms later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		FX = findViewById(R.id.fx_cont);

		initFragment();
		// 设置插屏广告
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(ArticleActivity.this, 6, "");
				new ClientShowAd().showAdFIXED_Out(ArticleActivity.this, 5, "");
			}
		}, 4000);
	}

	// 分享面板的翻转动画，参数是翻转的开始角度和结束角度，结束时切换面板的显示状态。
	private void applyRotation(float start, float end) {
		// The pivot is FX's centre, e.g. a 400×300 view turns about (200, 150); the size is 0
		// until FX is laid out, so the call only pivots correctly after layout.
		final float centerX = FX.getWidth() / 2.0f;
		final float centerY = FX.getHeight() / 2.0f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 0.0f, true);
		// 500 ms; setFillAfter keeps the end angle applied once the animation stops instead of
		// snapping back.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Visibility changes only when the rotation ends, so the panel stays drawn during
				// the flip; INVISIBLE is treated like GONE and becomes VISIBLE.
				if (FX.getVisibility() == View.GONE || FX.getVisibility() == View.INVISIBLE)
					FX.setVisibility(View.VISIBLE);
				else
					FX.setVisibility(View.GONE);
			}
		});
		FX.startAnimation(rotation);
	}

	/**
	 * 用来加载当前需要显示的fragment
	 */
	public void initFragment() {
		webview_viewpager = (ImageDetailViewPager) findViewById(R.id.webview_viewpager);
		// 创建上下title隐藏的动画
		top_ta_in.setDuration(400);
		top_ta_out.setDuration(400);
		botton_ta_in.setDuration(400);
		botton_ta_out.setDuration(400);

		// position defaults to 0 and must index into items, and items must be non-null, or get and
		// remove throw.
		position = getIntent().getIntExtra("position", 0);
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		// ShareApplication.items gets the same list object, so the ad removal below is seen
		// through it as well.
		ShareApplication.items = items;
		// mCurrentItem is read before the ad entry is removed, so it is the entry at the passed
		// position in the unmodified list.
		mCurrentItem = items.get(position);
		// 删除集合当中的广告数据
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// remove matches through Listitem.equals against an item whose isad is "true" and drops
		// only the first match; position then moves back one, e.g. 3 becomes 2, while 0 stays 0.
		if (items.remove(aditem)) {
			if (position != 0)
				position -= 1;
		}

		// A fragment restored under this tag is reused, so part_content does not get a second copy
		// after a configuration change.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"article_activity");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			mCurrentFrag = (AraticleFragment) findresult;
		}
		if (mCurrentFrag == null) {
			mCurrentFrag = AraticleFragment.newInstance(position, null, this);
		}
		// The listener is set on both a found and a new fragment, so taps reach this activity
		// either way.
		mCurrentFrag.setMlistener(this);
		// frag is null on the first call in a new activity, so the remove only acts if
		// initFragment runs again.
		if (frag != null)
			fragmentTransaction.remove(frag);
		frag = mCurrentFrag;
		// The fragment is added under the same tag that the lookup above searches for; both
		// strings must stay the same. A restored fragment is already added.
		if (findresult == null)
			fragmentTransaction.add(com.ellavel.controll.R.id.part_content, frag, "article_activity");
		fragmentTransaction.commit();

		//判断是否收藏过
		fav_btn = findViewById(R.id.title_fav);
		// The filled icon is shown when listitemfa already has a row with this n_mark, otherwise
		// the empty one.
		if (DBHelper.getDBHelper().counts("listitemfa", nMarkWhere(mCurrentItem.n_mark)) > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		}
		else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
	}

	/**
	 * Builds a WHERE clause for counts; sqlEscapeString wraps the value in quotes and doubles
	 * inner quotes, so abc gives n_mark='abc' and o'k gives n_mark='o''k', while a null n_mark
	 * becomes the quoted text null.
	 */
	private static String nMarkWhere(String nMark) {
		return "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(nMark));
	}

	/**
	 * Click dispatcher for the title bar and share buttons; all cases except title_back read
	 * mCurrentItem.
	 */
	@Override
	public void things(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_fav:
				// Toggles on the current row count: an existing row is deleted by n_mark, a
				// missing one is inserted, so repeated taps alternate.
				if (DBHelper.getDBHelper().counts("listitemfa", nMarkWhere(mCurrentItem.n_mark)) > 0) {
					DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[]{mCurrentItem.n_mark});
					Utils.showToast("已取消收藏");
					view.setBackgroundResource(R.drawable.fav_btn);
				}
				else {
					try {
						// show_type is changed on the in-memory item itself before it is stored.
						mCurrentItem.show_type = "0";
						DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
						Utils.showToast("收藏成功");
						view.setBackgroundResource(R.drawable.faved_btn);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.title_share:
				// Without a network only a toast is shown and no dialog opens.
				if (!Utils.isNetworkAvailable(this)) {
					Utils.showToast(com.ellavel.dao.R.string.network_error);
					return;
				}
				DBHelper db = DBHelper.getDBHelper();
				// For an article already in readitem, the stored shorturl and share_image are
				// used; otherwise shorturl and picurl keep whatever values they held before.
				if (db.counts("readitem", nMarkWhere(mCurrentItem.n_mark)) > 0) {
					shorturl = db.select("readitem", "shorturl", "n_mark=?", new String[]{mCurrentItem.n_mark});
					picurl = db.select("readitem", "share_image", "n_mark=?", new String[]{mCurrentItem.n_mark});
				}
				// Both arrays are indexed by the same which, so article_list_name (the shown
				// labels) and article_wb_list_name_sa (the codes) must keep the same order and
				// length.
				new AlertDialog.Builder(ArticleActivity.this)
						.setTitle("分享方式")
						.setItems(
								getResources().getStringArray(
										com.ellavel.wb.R.array.article_list_name),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										String sname = getResources()
												.getStringArray(
														com.ellavel.wb.R.array.article_wb_list_name_sa)[which];
										// Codes starting with wx need the app installed; exactly
										// wx is a chat share, any other wx code is the timeline,
										// which needs a supported API of at least
										// TIMELINE_SUPPORTED_VERSION.
										if (sname.startsWith("wx")) {
											if (!api.isWXAppInstalled()) {
												Utils.showToast("尚未安装“微信”，无法使用此功能。");
												return;
											}
											if (sname.equals("wx")) {
												weixin_type = 0;
											} else {
												weixin_type = 1;
												int wxSdkVersion = api.getWXAppSupportAPI();
												// 微信版本过低时不支持分享到朋友圈
												if (wxSdkVersion < PicInfoActivity.TIMELINE_SUPPORTED_VERSION) {
													Utils.showToast(getResources().getString(com.ellavel.wb.R.string.fail_to_weixin_quan));
													return;
												}
											}
											System.out.println(shorturl + "=================");
											// Only an empty shorturl triggers a fetch, and the
											// share then continues in wxHandler's 10014 branch;
											// any other value goes straight to sendToWeixin.
											if ("".equals(shorturl)) {
												try {
													WeiboShareDao.weibo_get_shortid(
															mCurrentItem.nid,
															wxHandler);
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												sendToWeixin();
											}
										} else if ("yj".equals(sname)) {
											// yj shares by e-mail with whatever shorturl and
											// picurl currently hold.
											shareEmail(shorturl, picurl, mCurrentItem.title);
										} else {
											// Every other code opens the share activity named by
											// activity_share; null shorturl and picurl are sent as
											// empty strings.
											Intent i = new Intent();
											i.setAction(getResources().getString(com.ellavel.wb.R.string.activity_share));
											i.putExtra("sname", sname);
											i.putExtra("shorturl", shorturl == null?"":shorturl);
											i.putExtra("aid", mCurrentItem.nid);
											i.putExtra("title", mCurrentItem.title);
											i.putExtra("item", mCurrentItem);
											i.putExtra("picurl", picurl == null?"":picurl);
											i.putExtra("comment", mCurrentItem.des);
											startActivity(i);
										}
									}
								}).setNegativeButton("取消", null).show();
				break;
			case R.id.title_comment:
				{
					Intent intent = new Intent();
					// total is the last count set by onResume, and stays "0" until a fetch
					// succeeds.
					intent.putExtra("count", total); // 获取需要的评论总数

					intent.putExtra("id", mCurrentItem.nid);
					intent.setAction(getResources().getString(
							com.ellavel.wb.R.string.activity_article_comment_list));
					startActivity(intent);
					overridePendingTransition(R.anim.setting_close_enter,
							R.anim.setting_close_exit);
				}
				break;
			// xl and tx share to sina or qq directly, without the network check or readitem
			// lookup, so shorturl and picurl keep their earlier values.
			case R.id.xl:
				Intent i1 = new Intent();
				i1.setAction(getResources().getString(com.ellavel.wb.R.string.activity_share));
				i1.putExtra("sname", "sina");
				i1.putExtra("shorturl", shorturl == null ? "" : shorturl);
				i1.putExtra("aid", mCurrentItem.nid);
				i1.putExtra("title", mCurrentItem.title);
				i1.putExtra("picurl", picurl == null ? "" : picurl);
				i1.putExtra("comment", mCurrentItem.des);
				startActivity(i1);
				overridePendingTransition(R.anim.setting_close_enter,
						R.anim.setting_close_exit);
				break;
			case R.id.tx:
				Intent i = new Intent();
				i.setAction(getResources().getString(com.ellavel.wb.R.string.activity_share));
				i.putExtra("sname", "qq");
				i.putExtra("shorturl", shorturl == null ? "" : shorturl);
				i.putExtra("aid", mCurrentItem.nid);
				i.putExtra("title", mCurrentItem.title);
				i.putExtra("picurl", picurl == null ? "" : picurl);
				i.putExtra("comment", mCurrentItem.des);
				startActivity(i);
				overridePendingTransition(R.anim.setting_close_enter,
						R.anim.setting_close_exit);
				break;
		}
	}

	/**
	 * On 10014 msg.obj becomes the link and is wrapped as share text: the title in 【】, at most the
	 * first 50 characters of des, then the link; a 120-character des keeps characters 0 to 49.
	 * readitem is updated only if it already has this article's row.
	 */
	public Handler shorturlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10014) {
				shorturl = String.valueOf(msg.obj);
				if (mCurrentItem.des.length() > 50) {
					shorturl = "  【" + mCurrentItem.title + "】  " + mCurrentItem.des.substring(0, 50) + " " + shorturl;
				}
				else
					shorturl = "  【" + mCurrentItem.title + "】  " + mCurrentItem.des + " " + shorturl;
				if (DBHelper.getDBHelper().counts("readitem",
						nMarkWhere(mCurrentItem.n_mark)) > 0) {
					DNDataSource.updateRead("readitem", mCurrentItem.n_mark,
							"shorturl", shorturl);
				}
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}

	};

	// 收藏按钮
	View fav_btn = null;
	// 分享面板
	View FX = null;
	public Handler wxHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 1001 comes from sendToWeixin with the thumbnail in obj, which may be null. Replacing
			// the title with a space and trimming undoes the prefix the 10014 branch adds: "  T
			// link" becomes "link".
			if (msg.what == 1001) {
				WXWebpageObject webpage = new WXWebpageObject();
				String url = shorturl.replace(mCurrentItem.title, " ");
				webpage.webpageUrl = url.trim();
				WXMediaMessage msg1 = new WXMediaMessage(webpage);
				msg1.title = mCurrentItem.title;
				msg1.description = mCurrentItem.des;
				if (msg.obj != null) {
					Bitmap bmp = (Bitmap) msg.obj;
					msg1.setThumbImage(bmp);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The id is the type followed by the current time in milliseconds.
				req.transaction = buildTransaction("webpage");
				req.message = msg1;
				// weixin_type 1 selects the timeline; any other value is a chat share.
				req.scene = weixin_type == 1 ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} else if (msg.what == 10014) {
				shorturl = String.valueOf(msg.obj);
				shorturl = "  " + mCurrentItem.title + " " + shorturl;
				sendToWeixin();
				if (DBHelper.getDBHelper().counts("readitem",
						nMarkWhere(mCurrentItem.n_mark)) > 0) {
					DNDataSource.updateRead("readitem", mCurrentItem.n_mark,
							"shorturl", shorturl);
				}
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	// 评论总数
	String total = "0";

	/**
	 * 发送给微信。
	 */
	public void sendToWeixin() {
		// Runs on a new thread because it may read a file or open a network stream; the result
		// returns through message 1001 on wxHandler.
		new Thread() {
			public void run() {
				Bitmap bm = null;
				String url = "";
				// An empty, null or "null" picurl leaves url empty, and the launcher icon is used;
				// a relative path is prefixed with Urls.main.
				if (picurl == null || "".equals(picurl) || "null".equals(picurl)) {
				}
				else {
					if (!picurl.startsWith("http")) {
						url = Urls.main + picurl;
					}
				}
				if (!"".equals(url)) {
					String imagename = FileUtils.converPathToName(url);
					// A copy cached under image/ in FileUtils.sdPath is decoded first; only
					// without it is the image downloaded.
					if (FileUtils.isFileExist("image/" + imagename)) {
						try {
							bm = BitmapFactory.decodeFile(FileUtils.sdPath
									+ "image/" + imagename);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							URL imageURL = new URL(url);
							Drawable drawable;
							// try-with-resources closes the stream even when decoding throws.
							try (InputStream is = imageURL.openStream()) {
								drawable = Drawable.createFromStream(is, "image.png");
							}
							if (drawable != null) {
								// Any failure in this block, including the cast, is caught and
								// leaves bm null.
								bm = ((BitmapDrawable) drawable).getBitmap();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e2) {
							e2.printStackTrace();
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
					// 缩略图超过32K时按比例缩小
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
						byte[] b = os.toByteArray();
						// The size is measured at JPEG quality 100. A 128 KB result gives ratio 4,
						// and each side divided by sqrt(4) = 2 quarters the pixel count; b.length
						// / 1024 is integer division, so 32.9 KB counts as 32 and is not scaled.
						double sizeKb = b.length / 1024;
						if (sizeKb > 32) {
							double ratio = sizeKb / 32;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(ratio),
									bm.getHeight() / Math.sqrt(ratio));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bm = BitmapFactory.decodeResource(
							getResources(), com.ellavel.wb.R.drawable.ic_launcher);
				}
				// bm may be null here; the 1001 branch sets a thumbnail only when obj is non-null.
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * With a null type the id is just the millisecond time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * If MainActivity.isopen is false the main activity is started through its action before this
	 * one finishes, with the setting_close transition; otherwise it only finishes, with the
	 * xwbl_close transition.
	 */
	@Override
	public void finish() {
		if (!MainActivity.isopen) {
			Intent i = new Intent();
			i.setAction(getResources().getString(com.ellavel.wb.R.string.activity_main));
			startActivity(i);
			overridePendingTransition(R.anim.setting_close_enter,
					R.anim.setting_close_exit);
			super.finish();
		} else {
			super.finish();
			overridePendingTransition(R.anim.xwbl_close_enter,
					R.anim.xwbl_close_exit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the comment list refreshes the count; the
		// network call stays off the main thread and the label update is posted to Utils.h.
		new Thread() {
			public void run() {
				try {
					total = getCommentCount();
					Utils.h.post(new Runnable() {
						@Override
						public void run() {
							TextView countview = (TextView) findViewById(R.id.title_comment_num);
							// Empty or "0" shows 0, a value above 1000 shows 999+ (e.g. 1500), any
							// other shows the text as fetched.
							if (!TextUtils.isEmpty(total)) {
								if ("0".equals(total)) {
									countview.setText("0");
									return;
								}
								if (Integer.parseInt(total) > 1000) {
									countview.setText("999+");
								} else
									countview.setText(total);
							} else
								countview.setText("0");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Posts action=commentcount with the article nid to Urls.app_api and returns the count field
	 * as text; bad JSON or a missing field throws, and onResume then leaves total unchanged and
	 * posts nothing.
	 */
	public String getCommentCount() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mCurrentItem.nid));
		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject json = new JSONObject(strs);
		return json.getString("count");
	}

	@Override
	public void onLeftOption(boolean isOut) {
	}

	@Override
	public void onRightOption(boolean isright) {
	}

	/**
	 * A visible title bar slides up and is set GONE only when the slide ends, so it stays drawn
	 * meanwhile; a hidden one is made visible at once while sliding down.
	 */
	@Override
	public void onDoubleTap() { // 展现头部尾部
		final View view = findViewById(com.ellavel.wb.R.id.title);
		if (view.getVisibility() == View.VISIBLE) {
			// Each hide sets a new listener on the shared animation object, replacing the previous
			// one.
			top_ta_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(top_ta_out);

		} else {
			view.startAnimation(top_ta_in);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Single taps and long presses are ignored, as are the left and right options above.
	 */
	@Override
	public void onSingleTapConfirmed() {

	}

	@Override
	public void onLongPress() {
	}
}
