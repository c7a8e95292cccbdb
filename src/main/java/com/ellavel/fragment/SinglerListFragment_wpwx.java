/*
 * Shows a list of items, each with a large picture, an avatar, a comment count and a like count,
 * above a Gallery banner of head items. Pages come from the local database and the app API's
 * listwp action, and are parsed from JSON by parseJson. Items can be shared to WeChat, by e-mail
 * or through a share activity. The share flow keeps its state in the fields mCurrentItem,
 * shorturl, picurl and weixin_type. fenxiang fills them, a short-link reply on a handler completes
 * them, sendToWeixin loads a thumbnail off the UI thread, and wxHandler2 sends the WeChat request.
 */
package com.ellavel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglerListFragment_wpwx extends LoadMoreListFragment<Listitem> {

	/**
	 * picurl and shorturl are written by fenxiang and the handlers and read by sendToWeixin and
	 * wxHandler2, so they describe only the item most recently chosen for sharing.
	 */
	String picurl;
	String shorturl;
	View headview;// 头部图片，也就是滚动栏目
	SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Holds the head items shown in the Gallery, set by getListHeadview(Object, int) and read
	 * again in the Gallery listeners by position.
	 */
	List<Listitem> list = null;
	/**
	 * Builds the fragment and passes the type and part type to initType; the FAV_TAG prefix checks
	 * on mOldtype later decide favourite-only behaviour.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment_wpwx tf = new SinglerListFragment_wpwx();
		tf.initType(type, partType);
		return tf;
	}

	/**
	 * Sizes are scaled from the stored phone width. For a width of 640, the head height is
	 * 640*318/640 = 318 pixels. The square big icon is 640*241/480 = 321 pixels on each side.
	 */
	@Override
	public void findView() {
		super.findView();
		int h=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*318/640;
		mHead_Layout=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);// 头图片压缩
		
		mHead_List_Layout=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,h);
		
		int bigicon_h=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*241/480;
		bigicon_Layout=new RelativeLayout.LayoutParams(bigicon_h, bigicon_h);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		layout_id = R.layout.list_wpwx;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(com.ellavel.wb.R.layout.footer, null);// 加载更多
		// For a width of 480 the list icon is 120 by 90 pixels, keeping a 4:3 shape at any width.
		int w=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480;
		int h=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*90/480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mIcon_Layout.setMargins(0, 0, 8, 0);
		// findView must run before initData, because the layout params it builds are read when
		// rows and heads are created.
		findView();
		addListener();
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
		mListview.setBackgroundColor(Color.parseColor("#E3E3E5"));
		// initData starts a background thread, so api is normally assigned before any row's share
		// button can be tapped.
		initData();
		
		//微信分享
		final String appId = getResources().getString(com.ellavel.wb.R.string.wx_app_id);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(getActivity(), appId, false);
		// 将该app注册到微信
		api.registerApp(appId);
	}

	
	RelativeLayout.LayoutParams bigicon_Layout=null;
	/**
	 * Binds one row, reusing a recycled view when one is given. It attaches share, comment and
	 * like click handlers that capture this row's item, so each rebinding replaces the previous
	 * listeners.
	 */
	@Override
	public View getListItemview(View view, final Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_wpwx, null);
		}

		TextView title = (TextView) view.findViewById(com.ellavel.wb.R.id.listitem_title);
		TextView date = (TextView) view.findViewById(com.ellavel.wb.R.id.listitem_date);
		TextView des = (TextView) view.findViewById(com.ellavel.wb.R.id.listitem_des);

		ImageView listitem_qs = (ImageView) view.findViewById(R.id.listitem_qs);
		// other3 picks the badge: "q" and "s" get their own drawables, and any other value, null
		// included, clears the image with resource 0.
		if("q".equals(item.other3)){
			listitem_qs.setImageResource(R.drawable.fx_tx);
		}else if("s".equals(item.other3)){
			listitem_qs.setImageResource(R.drawable.fx_xl);
		}else{
			listitem_qs.setImageResource(0);
		}
		
		title.setText(item.title);
		date.setText(item.u_date);
		des.setText(item.des);

		ImageView iconcont = (ImageView) view
				.findViewById(R.id.listitem_bigicon);
		iconcont.setLayoutParams(bigicon_Layout);
		// Images load only when the path is longer than 10 characters. icon is relative and
		// prefixed with Urls.main, while other1 is used as a full URL.
		if(item.icon != null && item.icon.length() >10){
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon,iconcont);
		}
		
		
		ImageView icon = (ImageView) view.findViewById(com.ellavel.wb.R.id.listitem_icon);
		if (item.other1 != null && item.other1.length() > 10) {
			ShareApplication.mImageWorker.loadImage(item.other1,icon);
		}

		view.findViewById(R.id.litstitem_wpwx_fenxiang_imag).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fenxiang(item);
					}
				});
		
		TextView litstitem_wpwx_pinglun_text=(TextView)view.findViewById(R.id.litstitem_wpwx_pinglun_text);
		litstitem_wpwx_pinglun_text.setText(item.other);
		
		// Opens the comment list for this item by action string, passing its id and a count of 0.
		view.findViewById(R.id.litstitem_wpwx_pinglun_imag).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("count", 0);
				intent.putExtra("id", item.nid);
				intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_article_comment_list));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			}
		});
		final TextView litstitem_wpwx_zhan_text=(TextView)view.findViewById(R.id.litstitem_wpwx_zhan_text);
		litstitem_wpwx_zhan_text.setText(item.other2);
		final ImageView litstitem_wpwx_zhan_imag=(ImageView)view.findViewById(R.id.litstitem_wpwx_zhan_imag);
		// Created while binding on the UI thread, so the like result posted from the worker thread
		// updates the views there. item.other2 must hold a decimal integer for the increment to
		// parse.
		final Handler lHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				litstitem_wpwx_zhan_text.setText((Integer.parseInt(item.other2)+1)+"");
				item.other2=((Integer.parseInt(item.other2)+1)+"");
				litstitem_wpwx_zhan_imag.setImageResource(R.drawable.yzhan_n); 
				litstitem_wpwx_zhan_imag.setTag("0"); 
				// Inserting the read row and then setting read to true is what makes the check
				// below show this item as already liked on later bindings.
				DNDataSource.insertRead(item.n_mark, "");
				DNDataSource.updateRead("readitem", item.n_mark, "read", "true");
			}
		};
		// An item counts as liked when its readitem row has read='true'. In favourites mode that
		// check is skipped, so the like button stays active there.
		if(DBHelper.getDBHelper().counts("readitem", markClause(item.n_mark) + " and read='true'")>0 && !mOldtype.startsWith("FAV_TAG")){
			litstitem_wpwx_zhan_imag.setImageResource(R.drawable.yzhan_n); 
			litstitem_wpwx_zhan_imag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			litstitem_wpwx_zhan_imag.setImageResource(R.drawable.zhan_n); 
			litstitem_wpwx_zhan_imag.setTag("1"); 
			litstitem_wpwx_zhan_imag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new Thread() {
						@Override
						public void run() {
							// The request is sent only when the image's tag is "1"; the handler
							// sets the tag to "0" after a success, which stops the same item from
							// being liked twice. A reply whose code is 0 is no success.
							if("1".equals(litstitem_wpwx_zhan_imag.getTag())){
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair("action", "ck"));
								param.add(new BasicNameValuePair("id", item.nid + ""));
								try {
									String str = MySSLSocketFactory.getinfo(
											Urls.app_api, param);
									// Single quotes in the reply are replaced with the typographic
									// quote before parsing; optInt defaults to 1 when code is
									// absent, which counts as success.
									str = str.replaceAll("'", "\u2018");
									if (new JSONObject(str).optInt("code", 1) != 0)
										lHandler.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				}
			});
		}
		
		// Sets the same click handler on the main layout's zxj view as addListener does, once per
		// bound row.
		mMain_layout.findViewById(R.id.zxj).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(getResources().getString(
								R.string.activity_st_reporter));
						startActivity(intent);
						getActivity()
								.overridePendingTransition(
										R.anim.setting_close_enter,
										R.anim.setting_close_exit);
					}
				});
		return view;
	}

	/**
	 * Builds an n_mark condition for counts(), which takes raw SQL. sqlEscapeString quotes the
	 * value and doubles any single quote, so a mark of ab'c becomes n_mark='ab''c'. A null mark
	 * becomes the text 'null'.
	 */
	private static String markClause(String mark) {
		return "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(mark));
	}

	/** 分享 ***/
	private void fenxiang(final Listitem item) {
		// Records the item and shows the share dialog, or a network toast when offline. The chosen
		// entry's key is read from a second string array at the same index as the visible name, so
		// both arrays must list channels in the same order.
		this.mCurrentItem = item;
		if (!Utils.isNetworkAvailable(mContext)) {
			Utils.showToast(com.ellavel.dao.R.string.network_error);
		} else {
			DBHelper db = DBHelper.getDBHelper();
			// Cached short link and image are read only when a readitem row for this mark exists;
			// otherwise there is no short link yet.
			shorturl = null;
			if (db.counts("readitem", markClause(item.n_mark)) > 0) {
				String[] value = { item.n_mark };
				shorturl = db.select("readitem", "shorturl", "n_mark=?", value);
				picurl = db.select("readitem", "share_image", "n_mark=?", value);
			}
			picurl = item.icon;
			new AlertDialog.Builder(getActivity())
					.setTitle("分享方式")
					.setItems(
							getResources().getStringArray(com.ellavel.wb.R.array.article_list_name),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String sname = getResources()
											.getStringArray(
													com.ellavel.wb.R.array.article_wb_list_name_sa)[which];// 取到sa键
									// Keys starting with "wx" go to WeChat: exactly "wx" selects a
									// single chat, and any other wx key selects the timeline. The
									// timeline also needs getWXAppSupportAPI() to be at least
									// TIMELINE_SUPPORTED_VERSION.
									if (sname.startsWith("wx")) {
										if (!api.isWXAppInstalled()) {
											Utils.showToast("尚未安装“微信”，无法使用此功能。");
										} else {
											if (sname.equals("wx")) {
												weixin_type = WEIXIN_ONE;
											} else {
												weixin_type = WEIXIN_QUAN;
												int wxSdkVersion = api
														.getWXAppSupportAPI();
												if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
													Utils.showToast(getResources()
															.getString(
																	com.ellavel.wb.R.string.fail_to_weixin_quan));
													return;
												}
											}
											try {
												// The short-link reply goes to wxHandler2. Its 10014
												// case stores the link and calls sendToWeixin, which
												// posts 1001 back to the same handler to send the
												// request.
												WeiboShareDao.weibo_get_shortid(
														mCurrentItem.nid,
														wxHandler2);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else if ("yj".equals(sname)) {
										// Without a cached short link, the mail waits for this item's link.
										if (shorturl == null || "".equals(shorturl)) {
											try {
												WeiboShareDao.weibo_get_shortid(item.nid, mailHandler);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											shareEmail(shorturl, picurl, item.title);
										}
									} else {
										// Other channels hand off to the share activity. The
										// "shorturl" extra carries a space plus the description,
										// and an absent picurl is sent as an empty string.
										Intent i = new Intent();
										i.setAction(getResources().getString(
												com.ellavel.wb.R.string.activity_share));
										i.putExtra("sname", sname);
										i.putExtra("shorturl", " "
												+ mCurrentItem.des);
										i.putExtra("aid", item.nid);
										i.putExtra("title", mCurrentItem.title);
										i.putExtra("item", item);
										i.putExtra("picurl",
												picurl == null ? "" : picurl);
										i.putExtra("comment", item.des);
										startActivity(i);
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	// ////////////////////////////////微信///////////////////////////
	Listitem mCurrentItem = null;
	/**
	 * Created and registered with the app id in initListFragment; the share flow and wxHandler2
	 * use it.
	 */
	public IWXAPI api;
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static final int WEIXIN_ONE = 0;
	public static final int WEIXIN_QUAN = 1;
	public int weixin_type = WEIXIN_ONE;

	/**
	 * On 10014 the link in obj is joined with the bracketed title and at most 50 description
	 * characters. For a 60-character description, only substring(0, 50) is kept. The result is
	 * sent and cached in readitem when a row for the mark exists. 10002 shows a failure toast.
	 */
	public Handler wxHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 10014) {
				shorturl = String.valueOf(msg.obj);
				if (mCurrentItem.des.length() > 50) {
					shorturl = "  【" + mCurrentItem.title + "】  "
							+ mCurrentItem.des.substring(0, 50) + " "
							+ shorturl;
				} else {
					shorturl = "  【" + mCurrentItem.title + "】  "
							+ mCurrentItem.des + " " + shorturl;
				}
				sendToWeixin();
				if (DBHelper.getDBHelper().counts(
						"readitem",
						markClause(mCurrentItem.n_mark)) > 0) {
					DNDataSource.updateRead("readitem",
							mCurrentItem.n_mark, "shorturl", shorturl);
				}
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	/**
	 * Sends the mail once the link arrives, reusing the picurl and current title that fenxiang
	 * stored.
	 */
	public Handler mailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 10014) {
				shareEmail(String.valueOf(msg.obj), picurl, mCurrentItem.title);
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	/**
	 * Handles both stages of the WeChat share. 10014 stores "  title link" into shorturl and
	 * starts sendToWeixin. 1001 then builds the web page message, using the bitmap in obj as its
	 * thumbnail when it is not null.
	 */
	public Handler wxHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1001) {
				WXWebpageObject webpage = new WXWebpageObject();
				// shorturl was built below (10014) as title and link, so removing the title text
				// and trimming leaves the link as the page URL.
				String url = shorturl.replace(mCurrentItem.title, " ");
				webpage.webpageUrl = url.trim();
				WXMediaMessage msg1 = new WXMediaMessage(webpage);
				msg1.title = mCurrentItem.title;
				msg1.description = mCurrentItem.des;
				if (msg.obj != null) {
					msg1.setThumbImage((Bitmap) msg.obj);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds makes each request's transaction id distinct,
				// such as webpage followed by the millisecond count.
				req.transaction = buildTransaction("webpage");
				req.message = msg1;
				// weixin_type, set in the share dialog before the link was requested, chooses
				// timeline or single chat.
				if (weixin_type == WEIXIN_QUAN) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				api.sendReq(req);
			} else if (msg.what == 10014) {
				shorturl = String.valueOf(msg.obj);
				shorturl = "  " + mCurrentItem.title + " " + shorturl;
				sendToWeixin();
				if (DBHelper.getDBHelper().counts(
						"readitem",
						markClause(mCurrentItem.n_mark)) > 0) {
					DNDataSource.updateRead("readitem",
							mCurrentItem.n_mark, "shorturl", shorturl);
				}
			} else if (msg.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	/**
	 * Scales to the target size with separate x and y factors. A 400 by 200 bitmap asked for 200
	 * by 100 gets factors 0.5 and 0.5. The source must have non-zero width and height.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Loads the thumbnail on a worker thread and always posts message 1001 to wxHandler2. The
	 * bitmap may be null when nothing could be loaded or decoded, and wxHandler2 then sends
	 * without a thumbnail.
	 */
	public void sendToWeixin() {
		new Thread() {
			@Override
			public void run() {
				String url = "";
				Bitmap bm = null;
				// 拼接分享图片地址
				if (picurl != null && !"".equals(picurl)
						&& !"null".equals(picurl)) {
					// Relative paths are prefixed with Urls.main. The literal text "null" counts
					// as no image, so the launcher icon is used.
					url = picurl.startsWith("http") ? picurl : Urls.main + picurl;
				}
				if (!"".equals(url)) {
					String imagename = FileUtils.converPathToName(url);
					// An image already stored under FileUtils.sdPath plus "image/" is decoded from
					// disk. Otherwise it is downloaded, and the stream is closed by
					// try-with-resources.
					if (FileUtils.isFileExist("image/" + imagename)) {
						try {
							bm = BitmapFactory.decodeFile(FileUtils.sdPath
									+ "image/" + imagename); // 记载本地图片
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Drawable d;
							try (InputStream in = new URL(url).openStream()) {
								d = Drawable.createFromStream(in, "image.png");
							}
							if (d != null) {
								bm = ((BitmapDrawable) d).getBitmap();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					try {
						// The image is compressed to JPEG at quality 70 only to measure its size.
						// A result of 12288 bytes gives 12 KB and a ratio of 4, so each side is
						// divided by 2. That targets about 3 KB, and the shrunk bitmap, not the
						// JPEG, is sent.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
						byte[] b = baos.toByteArray();// 判断缩率 区域 start
						double sizeKb = b.length / 1024;
						if (sizeKb > 3.0) {
							double ratio = sizeKb / 3.0;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(ratio),
									bm.getHeight() / Math.sqrt(ratio)); 
						}
						// 判断缩率 区域 end
						System.out.println(bm.getRowBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no image address, the app launcher icon is used as the thumbnail.
					bm = BitmapFactory.decodeResource(getResources(),
							com.ellavel.wb.R.drawable.ic_launcher);
				}
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = bm;
				wxHandler2.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds an ACTION_SEND intent carrying the text and subject. A cached image file is attached,
	 * with the MIME type chosen by its ending: .gz, .txt or anything else. If the file is not
	 * cached, the type is text/plain. With no picurl at all, the type is message/rfc822. A missing
	 * mail app shows a toast.
	 */
	public void shareEmail(String info, String picurl, String title) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// 调用系统发邮件
		intent.putExtra(Intent.EXTRA_TEXT, info);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (picurl != null && !"".equals(picurl)) {
			File file = new File(FileUtils.sdPath + "image/"
					+ FileUtils.converPathToName(picurl));
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				if (file.getName().endsWith(".gz")) {
					intent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {
					intent.setType("text/plain");
				} else {
					intent.setType("application/octet-stream");
				}
			} else {
				intent.setType("text/plain");
			}
		} else {
			intent.setType("message/rfc822");
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast("请安装邮件客户端");
		}

	}

	/**
	 * Row taps do nothing, because rows act through their own buttons. Long-press deletion is
	 * attached only when mOldtype starts with FAV_TAG.
	 */
	public void addListener() {
		super.addListener();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
// 列表项点击不做处理
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
					long arg3) {
				
			}
		});
		
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View arg1,
						final int position, long arg3) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The list position includes header views, so the
											// header count is subtracted to index the adapter
											// data. The row is then removed from the listitemfa
											// table by its mark.
											mlistAdapter.datas.remove(position
													- mListview
															.getHeaderViewsCount());
											mlistAdapter
													.notifyDataSetChanged();
											DBHelper.getDBHelper().delete(
													"listitemfa",
													"n_mark=?",
													new String[] { li.n_mark });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					// Returning false leaves the long press unconsumed after the dialog is shown.
					return false;
				}
			});
		}
		mMain_layout.findViewById(R.id.zxj).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(getResources().getString(
								R.string.activity_st_reporter));
						startActivity(intent);
						getActivity()
								.overridePendingTransition(
										R.anim.setting_close_enter,
										R.anim.setting_close_exit);
					}
				});
	}

	/**HeadView**/
	AbsListView.LayoutParams mHead_List_Layout = null;
	TextView tv = null;
	LinearLayout dianLayout = null;
	/**
	 * Inflates a new banner each call, falling back to mData.obj when obj is null. The list must
	 * hold at least one item, because the first title is shown at once. Dots are shown only for
	 * two or more items.
	 */
	@Override
	public View getListHeadview(Object obj, int type) {
		list = (List<Listitem>) obj;
		if (list == null) {
			this.list = (List<Listitem>) mData.obj;
		}
		this.headview = LayoutInflater.from(mContext).inflate(R.layout.listhead_list, null);
		headview.setLayoutParams(mHead_List_Layout);
		
		dianLayout = (LinearLayout) headview.findViewById(R.id.dianLayout);
		if (this.list.size() > 1) {
			dianLayout.setVisibility(View.VISIBLE);
		} else {
			dianLayout.setVisibility(View.GONE);
		}
		Gallery gallery = (Gallery) headview.findViewById(R.id.headview);
		
		tv = (TextView) headview.findViewById(com.ellavel.wb.R.id.head_title);
		gallery.setAdapter(new GalleryAdapter(this.list));
		
		tv.setText(this.list.get(0).title);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The dots are rebuilt on every selection, so the red dot follows the selected
				// position.
				tv.setText(SinglerListFragment_wpwx.this.list.get(position).title);
				if (SinglerListFragment_wpwx.this.list.size() > 1) {
					dianLayout.setVisibility(View.VISIBLE);
					yuandianSelected(dianLayout, position,
							SinglerListFragment_wpwx.this.list.size());
				} else {
					dianLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Opens the article screen with the tapped item, the whole head list and the position; the
		// list must be Serializable for the cast to succeed.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setAction(mContext.getResources().getString(R.string.animarticleactivity));
				intent.putExtra("item", list.get(position));
				intent.putExtra("items", (Serializable) list);
				intent.putExtra("position", position);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			}
		});
		return headview;
	}
	
	/**
	 * Replaces every dot: for 3 items and position 1, it adds grey, red and grey dots with 3
	 * pixels of side padding each.
	 */
	private void yuandianSelected(LinearLayout dianLayout2, int position, int zong) {
		dianLayout2.removeAllViews();
		for (int i = 0; i < zong; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setPadding(3, 0, 3, 0);
			if (position == i) {
				imageView.setImageResource(R.drawable.hongdian);
			} else {
				imageView.setImageResource(R.drawable.huidian);
			}
			dianLayout2.addView(imageView);
		}
	}
	/**
	 * Single-item head: it reuses headview once created and loads Urls.main plus the icon path
	 * into it.
	 */
	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.ellavel.wb.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.ellavel.wb.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.ellavel.wb.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	// 定义数据读取方式
	// 解析
	@Override
	public Data parseJson(String json) throws Exception {
		// A code of 0 throws DataException carrying msg. Any other code, or no code, continues.
		// def, when present, sets loadmorestate.
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		if(jsonobj.has("def")){
			data.loadmorestate = jsonobj.getInt("def");
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id, name, count, avatar, xihuan and type are required. A missing one throws and
			// fails the whole page.
			o.nid = obj.getString("id");
			o.title = obj.getString("name");
			o.other=obj.getString("count");
			o.other1=obj.getString("avatar");
			o.other2=obj.getString("xihuan");
			o.other3=obj.getString("type");
			// des and adddate are read before icon, so a missing icon leaves them set. The
			// exception is swallowed, and the icon stays null.
			try {
				if(obj.has("des"))
				o.des = obj.getString("des");
				if(obj.has("adddate"))			
				o.u_date = obj.getString("adddate");
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		// A head section is parsed by the base class from the same JSON, and only its obj is kept
		// for the banner.
		if (jsonobj.has("head"))
			data.obj = super.parseJson(json).obj;
		return data;
	}

	/**
	 * Resets to page 0 and loads on a worker thread. Database rows are shown first when present,
	 * and then replaced by the network page.
	 */
	@Override
	public void initData() {
		this.mPage = 0;
		new Thread() {
			String old;
			@Override
			public void run() {
				isloading = true;
				old = mOldtype;
				try {
					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if(mData!=null && mData.list!=null && mData.list.size()>0){
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					String url = Urls.app_api+"?action=listwp&sa=";
					mData = getDataFromNet(url, mOldtype, 0,mLength, true, mParttype);
					// If the type changed while loading, the result belongs to the old type and is
					// dropped. The finally block still clears isloading.
					if (!mOldtype.equals(old))
						return;
					fillHead();
					onDataLoadComplete(mData, true);
				} catch (Exception e) {
					onDataError(e);
				}finally{
					isloading = false;
				}
			}
		}.start();
	}

	/**
	 * Page 0 is filled by initData and reFlush, so the first load-more starts at page 1.
	 */
	@Override
	public void loadMore() {
		if (mPage == 0)
			mPage++;
		String old = mOldtype;
		try {
			mData = getDataFromDB(mOldtype, mPage, mLength,mParttype);
			// A full page in the database is shown without a network call, and the page advances.
			if (mData != null && mData.list.size() >= mLength) {
				mHandler.sendEmptyMessage(1001);
				mPage++;
				return;
			}
			// Offline, mData keeps the partial database page, which is still shown below if it is
			// non-empty.
			if (Utils.isNetworkAvailable(mContext)) {
				String url = Urls.app_api+"?action=listwp&sa=";
				mData = getDataFromNet(url, mOldtype, mPage, mLength, false,mParttype);
			}
			if (mData != null && mData.list != null && mData.list.size() > 0) {
				if (!mOldtype.equals(old))
					return;
				onDataLoadComplete(mData, false);
				mPage++;
			} else {
				// An empty or missing page sends 1002 and leaves mPage unchanged, so the same page
				// is tried again next time.
				mHandler.sendEmptyMessage(1002);
			}
		} catch (Exception e) {
			onDataError(e);
			e.printStackTrace();
		}finally{
			isloading = false;
		}
	}

	/**
	 * Reloads page 0 from the network only. JSONException is reported as 1007 and every other
	 * exception as 1004.
	 */
	@Override
	public void reFlush() {
		String old = mOldtype;
		try {
			mPage = 0;
			isloading = true;
			String url = Urls.app_api+"?action=listwp&sa=";
			mData = getDataFromNet(url, mOldtype, 0, mLength, true,mParttype);
			if (!mOldtype.equals(old))
				return;
			fillHead();
			onDataLoadComplete(mData, true);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			if (e instanceof JSONException) {
				msg.what = 1007;
				// Messages containing "cannot be converted" or "End of input" are replaced with
				// the generic data-type error text. Other JSON messages are passed on as they are.
				if (e.getMessage() != null
						&& (e.getMessage().indexOf("cannot be converted") != -1 || e
								.getMessage().indexOf("End of input") != -1)) {
					msg.obj = mContext.getResources().getString(
							com.ellavel.wb.R.string.data_type_error);
				} else {
					msg.obj = e.getMessage();
				}
				mHandler.sendMessage(msg);
			} else {
				msg.what = 1004;
				mHandler.sendMessage(msg);
			}
		}finally{
			isloading = false;
		}
	}
	
	/**
	 * Banner adapter over the head items; item ids are simply positions.
	 */
	class GalleryAdapter extends BaseAdapter {

		List<Listitem> datas;

		public GalleryAdapter(List<Listitem> listitems) {
			datas = listitems;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call creates a fresh ImageView with a default background, which stays visible
			// until the image worker loads Urls.main plus the icon path.
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.listhead_icon_default);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ShareApplication.mImageWorker.loadImage(Urls.main+datas.get(position).icon, imageView);
			return imageView;
		}
	}

}
