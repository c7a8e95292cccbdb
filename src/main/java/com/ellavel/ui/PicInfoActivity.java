/*
 * Shows the pictures of one article in a full-screen pager, with a sliding drawer for each
 * picture's text and toolbar actions. onCreate takes a serialized Listitem from the intent, sets
 * up the shared image fetcher and the WX API, and then calls findView, which wires the views and
 * starts initData. initData loads the picture list on a worker thread, from the local DB or else
 * from the network, stores it in mdata, and posts to mHandler, whose 1001 case calls update to
 * build the pager and fill the drawer through changeIndex. Click handlers in things share,
 * favourite, save or comment on the current picture, reading the item that changeIndex last set.
 * Reading time is reported through SetApptime in onPause and onDestroy.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.PicDetailFragment;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageResizer;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.Rotate3dAnimation;
import com.ellavel.zoom.GestureImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicInfoActivity extends FragmentActivity implements GestureImageView.OnPageChangeCallback{

	/**
	 * Static, so it is built only by the first instance that finds it null and is then reused,
	 * with the size that instance chose, by every later instance.
	 */
	public static ImageResizer mImageWorker; //二级缓存图片下载控制器
	private static final String IMAGE_CACHE_DIR = "bigimages"; //缓存目录
	public ImagePagerAdapter mAdapter; //继承FragmentStatePagerAdapter的适配器
	public ImageDetailViewPager mViewPager; //自定义的ViewPager
	public TextView currenttitle,current_des;
	public ImageView exnd_btn;
	public TextView fav_btn,draw_title_nu,draw_date,draw_laizhi,draw_zuozhe;
	public Listitem mCurrentItem;
	public Listitem mCurrent_image;
	public View text_cont;
	public View title;
	public SlidingDrawer drawdes;// 描述
	public Data mdata;
	public SetApptime time;
	public Date start_time;
	public String picurl,shorturl;
	public IWXAPI api; 
	/**
	 * Compared with getWXAppSupportAPI() when sharing to the timeline; a client reporting a lower
	 * value gets a toast and nothing is sent.
	 */
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Used both as the value of weixin_type and as a wxHandler message code: 0 there means
	 * failure, and 1 is posted after a successful sendReq.
	 */
	public static final int WEIXIN_ONE = 0;
	public static final int WEIXIN_QUAN = 1;
	public int weixin_type = WEIXIN_ONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because the framework rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		// FX is looked up here, before findView, because applyRotation and hidetitle read its size
		// and visibility.
		FX = findViewById(R.id.fx_cont);
		mCurrentItem = (Listitem) getIntent().getSerializableExtra("item");
		// The fetcher's target size is the longer screen side, so the same value serves both
		// orientations; for example, 720x1280 gives 1280.
		if (mImageWorker == null) {
			int h = getResources().getDisplayMetrics().heightPixels;
			int w = getResources().getDisplayMetrics().widthPixels;
			int len = w;
			if (h>w) {
				len = h;
			}
			mImageWorker = new ImageFetcher(PicInfoActivity.this,  len);
			//设置缓存文件夹并设置ImageWorker的缓存文件夹
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			mImageWorker.setImageFadeIn(false);
		}
		// The API must exist before any share click, because the share dialog calls
		// isWXAppInstalled on it.
		api = WXAPIFactory.createWXAPI(this, getResources().getString(com.ellavel.wb.R.string.wx_app_id), false);
		api.registerApp(getResources().getString(com.ellavel.wb.R.string.wx_app_id));
		findView();
		// Opening the drawer at start fires the open listener set in findView, which switches the
		// expand button to its highlighted image.
		drawdes.animateOpen();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}
	
	View FX=null;
	/**
	 * Turns FX about its own centre for 500 ms and keeps the end frame. When the animation ends,
	 * the listener flips FX's visibility, so a visible FX ends GONE. The pivot comes from the
	 * current width and height, so FX must already be laid out.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image
		final float centerX = FX.getWidth() / 2.0f;
		final float centerY = FX.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener toggles the visibility when the rotation ends
		final Rotate3dAnimation rotation =
		        new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(FX.getVisibility() == View.GONE||FX.getVisibility() == View.INVISIBLE){
					FX.setVisibility(View.VISIBLE);
				}
				else{
					FX.setVisibility(View.GONE);
				}
			}
		});
		FX.startAnimation(rotation);
	}
	
	/**
	 * Records start_time and tags the SetApptime session "net" or "cache" according to
	 * connectivity when the screen opens. It needs mCurrentItem to be set already, and it ends by
	 * starting the data load.
	 */
	public void findView(){
		start_time = new Date();
		if(Utils.isNetworkAvailable(this)){
			time = new SetApptime(start_time,"article",mCurrentItem.nid,"net");
		}
		else{
			time = new SetApptime(start_time,"article",mCurrentItem.nid,"cache");
		}
		mViewPager = (ImageDetailViewPager)findViewById(R.id.view_pager);
		fav_btn = (TextView) findViewById(R.id.title_fav);
		drawdes = (SlidingDrawer)findViewById(R.id.slidingdrawer);
		exnd_btn =(ImageView)findViewById(R.id.draw_exnd_btn);
		currenttitle = (TextView)findViewById(R.id.draw_title);
		current_des = (TextView)findViewById(R.id.draw_content);
		draw_date = (TextView)findViewById(R.id.draw_date);
		draw_laizhi = (TextView)findViewById(R.id.draw_laizhi);
		draw_zuozhe = (TextView)findViewById(R.id.draw_zuozhe);
		draw_title_nu = (TextView)findViewById(R.id.draw_title_nu);
		title = findViewById(com.ellavel.wb.R.id.title);
		text_cont = findViewById(R.id.text_cont);
		
		drawdes.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				exnd_btn.setBackgroundResource(R.drawable.draw_exnd_btn_h);
			}
		});
		
		drawdes.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				exnd_btn.setBackgroundResource(R.drawable.draw_exnd_btn_n);
			}
		});
		// Only a single tap does anything, and it toggles the top and bottom bars through
		// hidetitle.
		mViewPager.setOnViewListener(new ImageDetailViewPager.OnViewListener(){

			@Override
			public void onDoubleTap() {
				
			}

			@Override
			public void onLeftOption(boolean isLeft) {
			}

			@Override
			public void onLongPress() {
			}

			@Override
			public void onRightOption(boolean isRight) {
			}

			@Override
			public void onSingleTapConfirmed() {
				hidetitle();
			}
			
		});
		setDrawdesLayoutParam();
		initData();
	}
	
	/**
	 * FX is rotated away only while it is visible, and hidetitle never brings it back. After that,
	 * the title bar and text_cont are slid in or out together on each tap.
	 */
	public void hidetitle(){
		if(FX.getVisibility() == View.GONE || FX.getVisibility() == View.INVISIBLE){
			
		}
		else{
			applyRotation(0, 90);
		}
		// Offsets are fractions of the view's own height: a1 moves in from one height above, a2
		// moves out upward, a3 moves in from below, and a4 moves out downward. Each takes 500 ms.
		Animation a1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
		a1.setDuration(500);
		Animation a2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1);
		a2.setDuration(500);
		Animation a3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
		a3.setDuration(500);
		Animation a4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
		a4.setDuration(500);
		// The title's visibility alone picks the direction, and text_cont is always set to match
		// it.
		if(title.getVisibility()==View.GONE){
			title.setAnimation(a1);
			title.setVisibility(View.VISIBLE);
			text_cont.setAnimation(a3);
			text_cont.setVisibility(View.VISIBLE);
			
			a1.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
		}
		else{
			text_cont.setAnimation(a4);
			text_cont.setVisibility(View.GONE);
			title.setAnimation(a2);
			title.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pins the drawer to the bottom at a quarter of the screen height; a 1280 px screen gives 320
	 * px. The parent must be a RelativeLayout for these params to apply.
	 */
	public void setDrawdesLayoutParam(){
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels/4);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
		drawdes.setLayoutParams(rlp);
	}
	
	/**
	 * Shared click handler for the toolbar views; it dispatches on the clicked view's id.
	 */
	public void things(View v){
		// The tx and xl buttons differ only in sname. Both open the share activity through the
		// action string, with a blank shorturl and the current picture's icon, or an empty string.
		if(v.getId() == R.id.tx){
			Intent i= new Intent();
			i.setAction(getResources().getString(com.ellavel.wb.R.string.activity_share));
			i.putExtra("sname", "qq");
			i.putExtra("shorturl", " ");
			i.putExtra("aid", mCurrentItem.nid);
			i.putExtra("title", mCurrentItem.title);
			i.putExtra("picurl", picurl==null?"":picurl);
			i.putExtra("comment", mCurrentItem.des);
			startActivity(i);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
		}
		else if(v.getId() == R.id.xl){
			Intent i= new Intent();
			i.setAction(getResources().getString(com.ellavel.wb.R.string.activity_share));
			i.putExtra("sname", "sina");
			i.putExtra("shorturl", " ");
			i.putExtra("aid", mCurrentItem.nid);
			i.putExtra("title", mCurrentItem.title);
			i.putExtra("picurl", picurl==null?"":picurl);
			i.putExtra("comment", mCurrentItem.des);
			startActivity(i);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
		}
		else if(v.getId() == R.id.title_back){//返回
			finish();
		}
		else if(v.getId() == R.id.title_share){// 分享
			if(!Utils.isNetworkAvailable(PicInfoActivity.this)){
				Utils.showToast(com.ellavel.dao.R.string.network_error);
			}
			else{
				// The dialog labels come from one array, but the chosen index is looked up in
				// article_wb_list_name_sa, so both arrays must keep the same order and length.
				new AlertDialog.Builder(PicInfoActivity.this).setTitle("分享方式").setItems(getResources().getStringArray(com.ellavel.wb.R.array.article_list_name), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sname = getResources().getStringArray(com.ellavel.wb.R.array.article_wb_list_name_sa)[which];
						// Exactly "wx" shares to a chat session, and any other "wx…" name shares
						// to the timeline. weixin_type is set before sendToWeixin because its
						// worker thread reads it.
						if(sname.startsWith("wx")){
							if(!api.isWXAppInstalled()){
								Utils.showToast("尚未安装“微信”，无法使用此功能。");
								return;
							}
							if(sname.equals("wx")){
								weixin_type = WEIXIN_ONE;
							}else{
								weixin_type = WEIXIN_QUAN;
								if(api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
									Utils.showToast(getResources().getString(com.ellavel.wb.R.string.fail_to_weixin_quan));
									return;
								}
							}
							sendToWeixin();
						}else if("yj".equals(sname)){
							// The mail body is the title and the short link, which is asked for
							// first; wxHandler sends the mail when it arrives (10014).
							try {
								WeiboShareDao.weibo_get_shortid(mCurrentItem.nid, wxHandler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else{
							// mCurrent_image stays null until changeIndex runs after the list has
							// loaded, so early taps only get a toast.
							if(mCurrent_image==null){
								Utils.showToast("正在加载、请稍后");
								return;
							}
							Intent i= new Intent();
							i.setAction(getResources().getString(com.ellavel.wb.R.string.activity_share));
							i.putExtra("sname", sname);
							// The text is the picture title, or else the article title, then a
							// space and the picture's description, or else the article's. A
							// description longer than 50 characters is cut to its first 50 and
							// followed by five dots. This local variable hides the shorturl field.
							String shorturl = "";
							if(mCurrent_image.title!=null && mCurrent_image.title.length()>0){
								shorturl = mCurrent_image.title;
							}else{
								shorturl = mCurrentItem.title;
							}
							if(mCurrent_image.des!=null && mCurrent_image.des.length()>0){
								if(mCurrent_image.des.length()>50){
									shorturl = shorturl + " " + mCurrent_image.des.substring(0,50) + ".....";
								}else{
									shorturl = shorturl + " " + mCurrent_image.des;
								}
							}else{
								if(mCurrentItem.des.length()>50){
									shorturl = shorturl + " " + mCurrentItem.des.substring(0,50) + ".....";
								}else{
									shorturl = shorturl + " " + mCurrentItem.des;
								}
							}
							i.putExtra("shorturl", shorturl);
							i.putExtra("aid", mCurrentItem.nid);
							i.putExtra("item", mCurrentItem);
							i.putExtra("title", mCurrentItem.title);
							i.putExtra("picurl", mCurrent_image.icon==null?"":mCurrent_image.icon);
							i.putExtra("comment", mCurrent_image.des);
							startActivity(i);
						}
					}
				}).setNegativeButton("取消", null).show();
			}
		}
		else if(v.getId() == R.id.title_fav){// 收藏
			// Toggles the favourite by n_mark: an existing row is deleted, otherwise the item is
			// inserted with show_type "1". The button image follows the result, matching the check
			// in initData.
			if(DBHelper.getDBHelper().counts("listitemfa", "n_mark="+DatabaseUtils.sqlEscapeString(String.valueOf(mCurrentItem.n_mark)))>0){
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[]{mCurrentItem.n_mark});
				Utils.showToast("已取消收藏");
				v.setBackgroundResource(R.drawable.fav_btn);
			}else{
				try {
					mCurrentItem.show_type = "1";
					DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
					v.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(v.getId() == R.id.title_xiazai){// 下载
			// item stays null until changeIndex runs. The bitmap is looked up in the memory cache,
			// then the disk cache, under Urls.main + icon, and written on the UI thread between
			// showing and dismissing the progress dialog.
			if(item==null){
				return;
			}
			Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache((Urls.main + item.icon));
			if(bt==null){
				bt = mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main + item.icon);
			}
			if(bt==null){
				Utils.showToast(com.ellavel.wb.R.string.draw_load_toast);
			}
			else{
				Utils.showProcessDialog(this, com.ellavel.wb.R.string.draw_load_down);
				FileUtils.writeToFile(bt, item.icon);
				Utils.dismissProcessDialog();
			}
		}
		else if(v.getId() == R.id.title_pl){//评论
			Intent intent = new Intent();
			intent.putExtra("count", "0");
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
		}
	}
	
	
	/**
	 * Runs on the main thread from mHandler's 1001 case. It marks the article read, then builds an
	 * adapter whose page count is fixed at the list size, and shows the first picture's text.
	 */
	public void update() {
		DNDataSource.insertRead(mCurrentItem.n_mark, "");
		DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mdata.list.size());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPageMargin(0);
		changeIndex(0);
	}
	/**
	 * 网络请求获取图片列表信息
	 */
	public void initData() {
		// The favourite button state is set on the UI thread before loading starts.
		if(DBHelper.getDBHelper().counts("listitemfa", "n_mark="+DatabaseUtils.sqlEscapeString(String.valueOf(mCurrentItem.n_mark)))>0){
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		}else{
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "";
					// The local DB is tried first, keyed by n_mark. On a miss, up to 1000 pictures
					// are fetched, and the JSON is parsed before it is stored under n_mark + "0",
					// so text that fails to parse is not saved.
					String json_string = DNDataSource.list_FromDB(mCurrentItem.n_mark, 0, 100, "");
					if(TextUtils.isEmpty(json_string)){
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "picture"));
						params.add(new BasicNameValuePair("gid", mCurrentItem.nid));
						params.add(new BasicNameValuePair("offset", "0"));
						params.add(new BasicNameValuePair("count", "1000"));
						url = Urls.app_api+"?";
						json_string = DNDataSource.list_FromNET(url, params);
						// mdata is written on this worker thread and read on the main thread only
						// after the message below is handled.
						mdata = parseJson(json_string);
						DBHelper.getDBHelper().insert(mCurrentItem.n_mark+"0", json_string, "picture");
					}
					else{
						mdata = parseJson(json_string);
					}
					// Results go to mHandler: 1001 when at least one picture was parsed, 1007 for
					// an empty list or a non-JSON failure, and 1004 with the message for a
					// JSONException.
					if (mdata != null && mdata.list.size() > 0) {
						mHandler.sendEmptyMessage(1001);
					} else {
						mHandler.sendEmptyMessage(1007);
					}
				} catch (Exception e) {
					Message msg = new Message();
					if (e instanceof JSONException) {
						msg.what = 1004;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					} else {
						msg.what = 1007;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 解析Json
	@SuppressWarnings("unchecked")
	public Data parseJson(String json_string) throws Exception {
		// Expects a top-level JSON array. icon, title, des and id are required, and a missing one
		// throws JSONException, which initData reports as 1004. adddate, author and quote are
		// optional and land in u_date, author and other. An empty array yields a Data with an
		// empty list.
		JSONArray json_array = new JSONArray(json_string);
		Data data = new Data();
		for (int i = 0; i < json_array.length(); i++) {
			JSONObject j = json_array.getJSONObject(i);
			Listitem li = new Listitem();
			li.icon = j.getString("icon");
			li.title = j.getString("title");
			li.des = j.getString("des");
			li.nid = j.getString("id");
			if(j.has("adddate")){
				li.u_date = j.getString("adddate");//发布日期
			}
			if(j.has("author")){
				li.author = j.getString("author");//作者
			}
			if(j.has("quote")){
				li.other = j.getString("quote");//来源
			}
			data.list.add(li);
		}
		return data;
	}

	/**
	 * Builds pages from mdata.list by position. The count is fixed when the adapter is made, so
	 * the list must not shrink afterwards.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;
		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}
		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			Listitem li = (Listitem) mdata.list.get(position);
			return PicDetailFragment.newInstance(li.icon, mViewPager,PicInfoActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The fragment's pending image work is cancelled before the page is removed, and
			// exceptions from the superclass removal are only printed.
			PicDetailFragment f = (PicDetailFragment) object;
			f.cancelWork();
			try{
				super.destroyItem(container, position, object);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *当前选中的Index
	 */
	int current_index;

	/**
	 * index must lie within the list. item and mCurrent_image both point to the chosen entry, and
	 * the date shown comes from the article, not the picture.
	 */
	public void changeIndex(int index){
		item = (Listitem) mdata.list.get(index);
		mCurrent_image = item;
		picurl = item.icon;
		currenttitle.setText(item.title);
		current_des.setText(item.des);
		draw_date.setText(mCurrentItem.u_date);
		draw_zuozhe.setText(item.author);
		draw_laizhi.setText(item.other);
		current_index = index;
		// index+1 is added as integers before the string concatenation, so index 2 of 10 pictures
		// shows "3/10".
		draw_title_nu.setText(index+1+"/"+mdata.list.size());
	}
	/**
	 * Reports from the original start_time with flag "1". start_time is not reset on resume, so
	 * each report covers the time since the screen opened.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(time!=null){
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "1");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The final report uses flag "0" and follows the last onPause report.
		if(time!=null){
			time.up_end_time(start_time, new Date(), mCurrentItem.nid, "0");
		}
	}
	
	Listitem item = null;
	/**
	 * Created on the main thread, so these cases run on the UI thread. 1004 and 1007 show the
	 * exception text when there is one, or else a default toast.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				update();
				break;
			case 1004:
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
				} else {
					Utils.showToast("网络连接异常");
				}
				break;
			case 1007:
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
				} else {
					Utils.showToast("无列表数据返回");
				}
				break;
			}
		}
	};
	// 分享邮件，带有图片的
		public void shareEmail(String body, String imgurl,String title) {
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			if(imgurl!=null){
				File file=new File(FileUtils.sdPath+"image/"+FileUtils.converPathToName(imgurl));
				if(file.exists()){
					Uri uri=Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					if(file.getName().endsWith(".gz")){
						intent.setType("application/x-gzip");
					}else if(file.getName().endsWith(".txt")){
						intent.setType("text/plain");
					}else{
						intent.setType("application/octet-stream");
					}
				}else{
					intent.setType("text/plain");
				}
			}else{
				intent.setType("text/plain");
			}
			try {
				startActivity(intent);
			} catch (Exception e) {
				Utils.showToast("请安装邮件客户端");
			}
		}
		/**
		 * Produces the type followed by the current milliseconds, such as "img" plus the clock
		 * digits, or just the digits when type is null.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + 
					System.currentTimeMillis());
		}
		
		/**
		 * Runs on a worker thread and reports to wxHandler: WEIXIN_ONE on any failure, WEIXIN_QUAN
		 * after the request is sent.
		 */
		public void sendToWeixin(){
			new Thread(){
				public void run() {
					try {
						String picurl = mCurrent_image.icon;
						
						String url = "";
						WXImageObject imgObj = new WXImageObject();
						// url is set only for an icon that is non-empty, not "null" and not
						// starting with "http", by prefixing Urls.main. Otherwise it stays empty
						// and the failure code is posted.
						if(picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)){
							if(!picurl.startsWith("http")){
								url = Urls.main+picurl;
							}
						}
						if("".equals(url)){
							wxHandler.sendEmptyMessage(WEIXIN_ONE);
							return;
						}
						// The disk cache is tried first, and only on a miss is the image
						// downloaded and decoded. The message carries the URL, plus a 150x150
						// thumbnail made from the bitmap before it is recycled.
						Bitmap bm = mImageWorker.getImageCache().getBitmapFromDiskCache(url);
						imgObj.imageUrl = url;
						if(bm==null){
							URL u = new URL(url);
							try (InputStream is = u.openStream()) {
								bm = BitmapFactory.decodeStream(is);
							}
						}
						Bitmap thumbBmp = zoomImage(bm, 150,150);
						bm.recycle();
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
						String title = mCurrent_image.title;
						if(title==null||title.equals("")||title.equals("null")){
							title = mCurrentItem.title;
						}
						msg.title = title;
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						// weixin_type, set by the dialog before this thread started, picks a chat
						// session or the timeline.
						req.scene = weixin_type==WEIXIN_ONE?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
						wxHandler.sendEmptyMessage(WEIXIN_QUAN);
					}catch(Exception e){
						e.printStackTrace();
						wxHandler.sendEmptyMessage(WEIXIN_ONE);
					}
				};
			}.start();
		}
		
		/**
		 * Codes 0 and 10002 show a failure toast. 10014 carries the short link in obj and mails it
		 * with the current picture, using the fields shorturl and picurl.
		 */
		public Handler wxHandler = new Handler(){
			public void handleMessage(Message message) {
				if(message.what==WEIXIN_ONE || message.what==10002){
					Utils.showToast("资源获取失败");
				}else if(message.what==10014){
					shorturl = "  " + mCurrentItem.title + " " + message.obj;
					shareEmail(shorturl, picurl, mCurrentItem.title);
				}
			};
		};
		
		/**
		 * Center-crops to a square on the shorter side, then scales it; 400x300 crops 300x300 from
		 * x=50, y=0. sizeKb comes from integer division, so a 32.9 KB JPEG counts as 32 and is
		 * kept. A larger result is scaled once through the double overload.
		 */
		public static Bitmap zoomImage(Bitmap bgimage, float newWidth, float newHeight) {
			// 获取这个图片的宽和高
			float width = bgimage.getWidth();
			float height = bgimage.getHeight();
			Bitmap bitmap = null;
			float len = 0;
			if(width>height){
				len = height;
			}
			else{
				len = width;
			}
			Bitmap bit = Bitmap.createBitmap(bgimage,(int)((width-len)/2),(int)((height-len)/2),(int)len,(int)len,null,true);
			bitmap =Bitmap.createScaledBitmap(bit, (int)newWidth, (int)newHeight, true);
			ByteArrayOutputStream  baos= new ByteArrayOutputStream(); 

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] by = baos.toByteArray();
			double sizeKb = by.length/1024;
			if(sizeKb>32){
				// For a 64 KB result, ratio = 64/32 + 1 = 3, so each side is divided by sqrt(3), and
				// 150x150 becomes about 86x86. Scaling the area by 1/ratio is meant to bring the JPEG
				// near 32 KB.
				double ratio = sizeKb/32+1;
				bitmap = zoomImage(bitmap, bitmap.getWidth()/Math.sqrt(ratio), bitmap.getHeight()/Math.sqrt(ratio));
			}
			return bitmap;
		}
		
		/**
		 * Scales the whole bitmap with a matrix to about newWidth x newHeight, without cropping.
		 * Unequal scale factors change the aspect ratio.
		 */
		public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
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
			return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		}

}
