/*
 * Shows the home list of items, with a cached copy and then a network copy, and opens the right
 * screen when a row is tapped. initData first fills the list from the database on a worker thread,
 * then fetches page 0 from the network through getDataFromNet, which also stores each non-empty
 * page's JSON in the database. reFlush repeats the network step, and update puts any saved ad
 * items in front of the rows before the base class redraws. The shared fields mData, isloading and
 * mOldtype tie these together. A type starting with "FAV_TAG" switches to the favorites source and
 * turns on long-press delete.
 */
package com.ellavel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.setting.HwbShowWebInfo;
import com.ellavel.wb.R;
import com.utils.PerfHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ShouyeListFragment extends LoadMoreListFragment<Listitem> {
	/**
	 * Passes both type strings to initType before returning, so later loads and the FAV_TAG checks
	 * see them.
	 */
	public static BaseFragment<Listitem> newInstance(String oldtype,String parttype) {
		ShouyeListFragment newFragment = new ShouyeListFragment();
		newFragment.initType(oldtype,parttype);
		return newFragment;
	}
	@Override
	public void findView() {
		isShowAD = false;
		super.findView();
		// The header image keeps a 640:328 ratio of the screen width; the multiply comes before
		// the divide, so a width of 720 gives 720*328/640 = 369.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 328 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				h);
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
	}

	@Override
	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(R.layout.footer, null);
		// Icon size is 120/480 by 105/480 of the screen width, so a width of 720 gives 180 by 157
		// (157.5 truncated).
		int w = (int) ((PerfHelper.getIntData(PerfHelper.P_PHONE_W)*(120.0 / 480.0)));
		int h = (int) ((PerfHelper.getIntData(PerfHelper.P_PHONE_W)*(105.0 / 480.0)));
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		// The footer and icon sizes are set first, so they are ready before the views, listeners
		// and first load use them.
		findView();
		addListener();
		initData();
	}
	@Override
	public void reFlush() {
		// mOldtype is captured before the blocking fetch; if it changed meanwhile, the result
		// belongs to another type and is dropped without touching the list.
		String old = mOldtype;
		try {
			mPage = 0;
			isloading = true;
			// Page 0 with isfirst true, so getDataFromNet clears this type's cached pages before
			// storing the new one.
			mData = getDataFromNet(Urls.home, mOldtype, 0, mLength, true,mParttype);
			if (!mOldtype.equals(old)) {
				return;
			}
			fillHead();
			onDataLoadComplete(mData, true);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			// JSON failures send 1007 with text, and the two known parse messages are swapped for
			// a localized string; any other failure sends 1004 with no text.
			if (e instanceof JSONException) {
				msg.what = 1007;
				if (e.getMessage() != null && ( e.getMessage().indexOf("cannot be converted") !=-1 || e.getMessage().indexOf("End of input") !=-1)) {
					msg.obj = mContext.getResources().getString(R.string.data_type_error);
				} else {
					msg.obj = e.getMessage();
				}
				mHandler.sendMessage(msg);
			} else {
				msg.what = 1004;
				mHandler.sendMessage(msg);
			}
		} finally {
			// Runs on every path, including the early return, so isloading never stays set.
			isloading = false;
		}
	}
	@Override
	public void update() {
		if (homeAds!=null) {
			// Ad items go in front of the loaded rows on every update while homeAds is set.
			mData.list.addAll(0, homeAds);
		}
		super.update();
	}
	/**
	 * Set only by initData, when the network returned rows and the ad call gave a non-null list;
	 * nothing here clears it.
	 */
	ArrayList<Listitem> homeAds = null;
	/**
	 * df reads the full "yyyy-MM-dd HH:mm" u_date, and dayFormat cuts it down to the day for
	 * display and the "new" check.
	 */
	SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	public void initData() {
		mPage = 0;
		// Runs on a worker thread so the database read and the network request stay off the UI
		// thread.
		new Thread() {
			String old;

			public void run() {
				isloading = true;
				old = mOldtype;
				try {
					// Cached rows are shown at once through message 1001, but only when the cache
					// holds at least one row.
					mData = getDataFromDB(mOldtype, 0, mLength,mParttype);
					if (mData != null && mData.list != null	&& mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					// The ads are fetched before the network list, and are kept below only if that
					// list is non-empty.
					ArrayList<Listitem> li = ClientShowAd.addHomeAd();
					mData = getDataFromNet(Urls.home, mOldtype, 0, mLength, true,mParttype);
					if (mData != null && mData.list != null	&& mData.list.size() > 0) {
						if (li!=null) {
							homeAds = li;
						}
					}
					if (!mOldtype.equals(old)) {
						return;
					}
					fillHead();
					onDataLoadComplete(mData, true);
				} catch (Exception e) {
					// Errors go to onDataError, unlike reFlush, which builds its own handler
					// messages.
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}.start();
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int len,
			boolean isfirst, String parttype) throws Exception {

		Data data = null;
		// For favorites the prefix is stripped, so "FAV_TAG12" reads source "12" through list_Fav;
		// nothing is parsed or cached here.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, len);
		} else {
			String json = DNDataSource.list_FromNET(url, oldtype, page, len, parttype,isfirst);
			data = parseJson(json);
			if (data != null && data.list != null && data.list.size() > 0) {
				// A first page clears every cached page of this type before storing. Later pages
				// are appended, keyed by type, part type and page number.
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				// The key joins type, part type and page, so type "a", part "b" and page 2 store
				// under "ab2", tagged with type "a" for the delete above.
				DBHelper.getDBHelper().insert(oldtype + parttype + page, json,
						oldtype);
			}
		}
		return data;
	}
	/** 填充列表一行数据*/
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row is reused; each field below is reset so no data from an old row is left.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					com.cyvenix.QuickCamDigitPhone.R.layout.activity_home_item, null);
		}
		View shouye_new = view.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.shouye_new);
		try {
			// The gap runs from midnight of the item's day to now. It is under one day (86,400,000
			// ms) only for items dated today or later, so only those show the "new" marker. On a
			// parse failure, the visibility of a recycled row is left as it was.
			Long diff = (new Date().getTime() - dayFormat.parse(dayFormat.format(df.parse(item.u_date))).getTime());  
			if ((diff / (24 * 60 * 60 * 1000))<1) {
				shouye_new.setVisibility(View.VISIBLE);
			}else{
				shouye_new.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView title = (TextView) view.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.head_item_title);
		TextView date = (TextView) view.findViewById(R.id.listitem_date);
		TextView des = (TextView) view.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.home_item_des);
		// A row counts as read when readitem has its escaped n_mark with read='true'. Favorites
		// always use the plain black color.
		if (DBHelper.getDBHelper().counts("readitem",	"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark)) + " and read='true'") > 0 && !mOldtype.startsWith("FAV_TAG")) {
			title.setTextColor(mContext.getResources().getColor(
					com.cyvenix.QuickCamDigitPhone.R.color.readed));
		} else {
			title.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
		title.setText(item.title);
		try {
			// Shows only the day part; if u_date does not parse, the raw string is shown instead.
			date.setText(dayFormat.format(df.parse(item.u_date)));
		} catch (ParseException e) {
			date.setText(item.u_date);
			e.printStackTrace();
		}
		des.setText(item.des);
		ImageView icon = (ImageView) view.findViewById(com.cyvenix.QuickCamDigitPhone.R.id.home_item_image);
		icon.setLayoutParams(mHead_Layout);
		// An image is loaded only for icon paths longer than 10 characters, relative to Urls.main;
		// otherwise the old drawable is cleared.
		if (item.icon!=null && item.icon.length()>10) {
			ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, icon);
			icon.setVisibility(View.VISIBLE);
		}else{
			icon.setImageDrawable(null);
		}
		return view;
	}
	/** 给列表增加监听器*/
	@Override
	public void addListener() {
		super.addListener();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,long arg3) {
				Listitem li = (Listitem) parent.getItemAtPosition(position);
				// For ad rows, li.other holds the link. A ".mp3" link opens as audio and a ".mp4"
				// link as video through ACTION_VIEW; any other link opens in HwbShowWebInfo.
				if("true".equals(li.isad)){
					Uri uri = Uri.parse(li.other);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					if (li.other.endsWith(".mp3")) {
						intent.setDataAndType(uri, "audio/mp3");
						startActivity(intent);
						((Activity) mContext)
						.overridePendingTransition(com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_enter,
								com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_exit);
					}else if (li.other.endsWith(".mp4")) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// setType clears the data Uri, so the setDataAndType call after it is what
						// sets the Uri and type together.
						intent.setType("video/mp4");
			            intent.setDataAndType(uri, "video/mp4");
			            startActivity(intent);
			            ((Activity) mContext)
						.overridePendingTransition(com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_enter,
								com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_exit);
					}else{		
						try {
							Intent intent2=new Intent();
							intent2.setClass(getActivity(), HwbShowWebInfo.class);
							intent2.putExtra("url", li.other);
							 startActivity(intent2);
							 ((Activity) mContext)
								.overridePendingTransition(com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_enter,
										com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_exit);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if(!dealClick(li,position)){
					if (mlistAdapter!=null&&mlistAdapter.datas.size()>0) {
						Intent intent = new Intent();
						intent.setAction(mContext.getResources().getString(com.cyvenix.QuickCamDigitPhone.R.string.animarticleactivity));
						intent.putExtra("item", li);
						intent.putExtra("items", (Serializable)mlistAdapter.datas);
						intent.putExtra("position", position-mListview.getHeaderViewsCount());
						getActivity().startActivity(intent);
						System.out.println("==================================================");
						getActivity().overridePendingTransition(com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_enter,
								com.cyvenix.QuickCamDigitPhone.R.anim.setting_close_exit);
					}
				}
			}
		});
		// Long-press delete is wired only for favorites lists.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View arg1, final int position, long arg3) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(position);
							new AlertDialog.Builder(getActivity())
									.setMessage("您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The row is removed from the adapter with the same
													// header offset as clicks, then its favorites record
													// is deleted by n_mark.
													mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
													mlistAdapter.notifyDataSetChanged();
													DBHelper.getDBHelper().delete("listitemfa","n_mark=?",new String[] { li.n_mark });
												}
											}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
										}
									}).show();
							return false;
						}
					});
		}
	}
	/**
	 * Inflated once and shared by both getListHeadview methods, so each call rewrites the same
	 * view.
	 */
	View headview;

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The image URL is built the same way as the row icons, from Urls.main plus item.icon.
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	/** 列表头部*/
	@Override
	public View getListHeadview(Object data, int position) {
		System.out.println(position+"===");
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	

}
