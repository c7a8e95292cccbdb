/*
 * Base class for paged lists. Subclasses supply the row view and may supply a header view, click
 * handling and other data sources. initData, reFlush and loadMore run on plain background threads;
 * they put each parsed page into the shared mData and post codes to mHandler, which updates the
 * adapter and footer on the main thread. isloading and hasMore decide whether a new load may
 * start. Page 0 replaces the list and each later page is appended, with mPage holding the next
 * page to fetch. Every non-favourite network page is also written to the listinfo cache, keyed by
 * type, part and page.
 */
package com.ellavel.basefragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载的列表：先显示缓存的第一页，再取网络；滑到底部取下一页，在顶部下拉刷新。
 * mHandler：1001显示数据，1002没有更多，1004网络错误，1007显示obj中的错误信息
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	/**
	 * Keys for keeping the list type across recreation. They are restored only when the fields are
	 * still empty.
	 */
	private static final String KEY_OLDTYPE = "LoadMoreListFragment:oldtype";
	private static final String KEY_PARTTYPE = "LoadMoreListFragment:parttype";
	public Data mData;
	public Context mContext;
	/**
	 * Next page to fetch. 0 stands for the first page, and loadMore moves it to 1 before its first
	 * fetch.
	 */
	public int mPage = 0;
	/**
	 * Set true before a load thread starts, so scroll and pull gestures do not start a second
	 * load.
	 */
	public boolean isloading = false;
	/** 列表类型，以FAV_TAG开头的是收藏 */
	public String mOldtype = "";
	public String mParttype = "";
	/** 每页条数 */
	public int mLength = 20;
	public boolean isShowAD = true;
	/** 没有数据时的提示 */
	public int nodata_tip = R.string.no_data;
	public int layout_id = R.layout.list_loadmoresinglerlist;
	public View mMain_layout;
	public ListView mListview;
	public View mList_footer;
	public LinearLayout.LayoutParams mIcon_Layout;
	public FrameLayout.LayoutParams mHead_Layout;
	public ListAdapter mlistAdapter;
	View mLoading;
	View mHeadView;
	List<T> mHeadItems;
	/**
	 * Cleared by an end-of-data or error message and set again when page 0 is shown. Automatic
	 * next-page loads therefore stop until a refresh succeeds.
	 */
	boolean hasMore = true;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any result message ends the initial loading spinner.
			if (mLoading != null)
				mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1001:
				update();
				break;
			case 1002:
				hasMore = false;
				// An empty adapter means the first page had nothing, so the no-data tip replaces
				// the end-of-list text.
				setFooter(mlistAdapter != null && mlistAdapter.datas.isEmpty() ? mContext.getString(nodata_tip) : "没有更多了");
				break;
			case 1004:
				// 出错后不再自动加载下一页（否则每次重新布局都会再请求），下拉刷新后恢复
				hasMore = false;
				Utils.showToast(com.ellavel.dao.R.string.network_error);
				setFooter(mContext.getString(com.ellavel.dao.R.string.network_error));
				break;
			case 1007:
				hasMore = false;
				Utils.showToast(String.valueOf(msg.obj));
				setFooter(String.valueOf(msg.obj));
				break;
			}
		}
	};

	public void initType(String oldtype, String parttype) {
		mOldtype = oldtype;
		mParttype = parttype;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved values are used only when initType was not called first. A type set by the caller
		// takes precedence.
		if (savedInstanceState != null && "".equals(mOldtype) && savedInstanceState.containsKey(KEY_OLDTYPE))
			initType(savedInstanceState.getString(KEY_OLDTYPE), savedInstanceState.getString(KEY_PARTTYPE));
		mContext = getActivity();
		mMain_layout = inflater.inflate(layout_id, container, false);
		// A rebuilt view gets a fresh adapter, footer and header on the new ListView.
		mlistAdapter = null;
		mHeadView = null;
		hasMore = true;
		initListFragment(inflater);
		return mMain_layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_OLDTYPE, mOldtype);
		outState.putString(KEY_PARTTYPE, mParttype);
		super.onSaveInstanceState(outState);
	}

	public void initListFragment(LayoutInflater inflater) {
		mList_footer = inflater.inflate(com.ellavel.wb.R.layout.footer, null);
		findView();
		addListener();
		initData();
	}

	public void findView() {
		mListview = (ListView) mMain_layout.findViewById(R.id.list_id_list);
		mLoading = mMain_layout.findViewById(R.id.loading);
	}

	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dealClick((T) parent.getItemAtPosition(position), position);
			}
		});
		// 滑到最后一行时加载下一页
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 取到的页或出错的结果还没处理时不加载，否则下一页会算错页码、错误会再报一次
				if (total > 0 && first + visible >= total && hasMore && !isloading && mlistAdapter != null
						&& !mlistAdapter.datas.isEmpty() && !mHandler.hasMessages(1001) && !mHandler.hasMessages(1002)
						&& !mHandler.hasMessages(1004) && !mHandler.hasMessages(1007)) {
					isloading = true;
					new Thread() {
						public void run() {
							loadMore();
						}
					}.start();
				}
			}
		});
		// 在列表顶部下拉后松开就刷新
		mListview.setOnTouchListener(new View.OnTouchListener() {
			float downY = -1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A pull counts only if the press began with the first row visible. A downY of
					// -1 marks a press that did not.
					downY = mListview.getFirstVisiblePosition() == 0 ? event.getY() : -1;
				} else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0 && event.getY() - downY > 150
						&& !isloading) {
					// Reached when the finger is lifted more than 150 pixels below where it went
					// down.
					isloading = true;
					new Thread() {
						public void run() {
							reFlush();
						}
					}.start();
				}
				// Returning false keeps normal list scrolling.
				return false;
			}
		});
	}

	/** 先显示缓存的第一页，再取网络的第一页 */
	public void initData() {
		mPage = 0;
		new Thread() {
			public void run() {
				isloading = true;
				try {
					// A cached first page appears at once. reFlush then replaces it with network
					// data on the same thread.
					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (mData != null && mData.list != null && mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
					reFlush();
				} catch (Exception e) {
					onDataError(e);
					// isloading is reset here only on failure, because reFlush resets it in its
					// own finally block.
					isloading = false;
				}
			}
		}.start();
	}

	/** 重新取第一页（在后台线程调用） */
	public void reFlush() {
		// old records the type, so a result arriving after the type was switched is dropped
		// instead of shown.
		String old = mOldtype;
		try {
			// mPage 0 makes update() replace the list rather than append to it.
			mPage = 0;
			isloading = true;
			mData = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true, mParttype);
			if (!mOldtype.equals(old))
				return;
			fillHead();
			onDataLoadComplete(mData, true);
		} catch (Exception e) {
			onDataError(e);
		} finally {
			isloading = false;
		}
	}

	/** 取下一页（在后台线程调用）：缓存中有整页时用缓存 */
	public void loadMore() {
		// After the first page, the first loadMore fetches page 1.
		if (mPage == 0)
			mPage++;
		String old = mOldtype;
		try {
			mData = getDataFromDB(mOldtype, mPage, mLength, mParttype);
			// Only a full cached page of mLength rows or more is used. A shorter cached page falls
			// through to the network.
			if (mData != null && mData.list.size() >= mLength) {
				mHandler.sendEmptyMessage(1001);
				mPage++;
				return;
			}
			mData = getDataFromNet(Urls.list_url, mOldtype, mPage, mLength, false, mParttype);
			if (mData != null && mData.list != null && mData.list.size() > 0) {
				if (!mOldtype.equals(old))
					return;
				onDataLoadComplete(mData, false);
				mPage++;
			} else {
				// An empty network page ends paging with message 1002.
				mHandler.sendEmptyMessage(1002);
			}
		} catch (Exception e) {
			onDataError(e);
		} finally {
			isloading = false;
		}
	}

	/** 在主线程显示mData：第0页替换列表，其后的页接在后面 */
	@SuppressWarnings("unchecked")
	public void update() {
		if (mData == null || mData.list == null || mListview == null)
			return;
		if (mlistAdapter == null) {
			mlistAdapter = new ListAdapter();
			// The footer is added before setAdapter, which older ListView versions require.
			mListview.addFooterView(mList_footer, null, false);
			mListview.setAdapter(mlistAdapter);
		}
		if (mPage == 0) {
			// Copied into a new list, so later addAll calls never change mData.list.
			mlistAdapter.datas = new ArrayList<T>(mData.list);
			// A fresh first page turns automatic loading back on after an error or the end of the
			// list.
			hasMore = true;
			setFooter(mlistAdapter.datas.isEmpty() ? mContext.getString(nodata_tip) : "正在加载…");
			updateHead();
		} else {
			mlistAdapter.datas.addAll(mData.list);
		}
		mlistAdapter.notifyDataSetChanged();
	}

	void setFooter(String text) {
		if (mList_footer == null)
			return;
		View pb = mList_footer.findViewById(R.id.footer_pb);
		TextView tv = (TextView) mList_footer.findViewById(R.id.footer_text);
		if (pb != null)
			pb.setVisibility(hasMore && "正在加载…".equals(text) ? View.VISIBLE : View.GONE);
		if (tv != null)
			tv.setText(text);
	}

	/** 在后台线程记下列表头部的数据（mData.obj中的列表） */
	@SuppressWarnings("unchecked")
	public void fillHead() {
		// Runs on the loading thread, so updateHead on the main thread finds the value ready. An
		// absent or empty head list clears it.
		mHeadItems = mData != null && mData.obj instanceof List && !((List<T>) mData.obj).isEmpty()
				? (List<T>) mData.obj : null;
	}

	/** 一条头部数据用getListHeadview(item)，多条用getListHeadview(list, 0) */
	void updateHead() {
		View head = null;
		Object data = null;
		if (mHeadItems != null) {
			// A single item becomes the header's data and makes the header selectable, so a tap
			// reaches onItemClick at position 0. With several items the header has no data and is
			// not selectable.
			if (mHeadItems.size() == 1) {
				data = mHeadItems.get(0);
				head = getListHeadview(mHeadItems.get(0));
			} else {
				head = getListHeadview(mHeadItems, 0);
			}
		}
		// If the same view comes back, it stays in place and is not added again.
		if (head == mHeadView)
			return;
		if (mHeadView != null)
			mListview.removeHeaderView(mHeadView);
		mHeadView = head;
		if (head != null)
			mListview.addHeaderView(head, data, data != null);
	}

	public void onDataLoadComplete(Data data, boolean first) {
		mData = data;
		mHandler.sendEmptyMessage(1001);
		// A page shorter than mLength ends paging. Example: with mLength 20 and 13 rows, 1001 then
		// 1002 are queued, so the rows show before the footer switches to end-of-list.
		if (data == null || data.list == null || data.list.size() < mLength)
			mHandler.sendEmptyMessage(1002);
	}

	/** 服务器的错误信息和数据格式错误显示出来，其他的是网络错误 */
	public void onDataError(Exception e) {
		e.printStackTrace();
		// Starts as a network error (1004). Server errors and JSON errors become 1007 with a text
		// to show.
		Message msg = mHandler.obtainMessage(1004);
		if (e instanceof DataException) {
			msg.what = 1007;
			msg.obj = e.getMessage();
		} else if (e instanceof JSONException) {
			msg.what = 1007;
			// Parser messages about a wrong type or cut-off input show the generic data-format
			// text. Other JSON messages are shown as they are.
			if (e.getMessage() != null
					&& (e.getMessage().indexOf("cannot be converted") != -1 || e.getMessage().indexOf("End of input") != -1))
				msg.obj = mContext.getString(com.ellavel.wb.R.string.data_type_error);
			else
				msg.obj = e.getMessage();
		}
		mHandler.sendMessage(msg);
	}

	/** 取一页：收藏从本地取，其余从网络取并缓存 */
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		// Favourites come from local storage and are neither parsed nor cached here.
		if (oldtype.startsWith("FAV_TAG"))
			return DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		String json = DNDataSource.list_FromNET(url, oldtype, page, count, parttype, isfirst);
		Data data = parseJson(json);
		if (data != null && data.list != null && data.list.size() > 0) {
			// A fresh first page deletes every cached page of this list before storing page 0.
			// Example: oldtype "news", parttype "3", page 2 is stored as "news32" under listtype
			// "news3".
			if (isfirst)
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype + parttype });
			DBHelper.getDBHelper().insert(oldtype + parttype + page, json, oldtype + parttype);
		}
		return data;
	}

	/** 缓存的一页，没有时返回null */
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		String json = DNDataSource.list_FromDB(oldtype, page, count, parttype);
		// An empty string from the cache means no page is stored.
		return "".equals(json) ? null : parseJson(json);
	}

	/** {code, msg, list:[...], head:[...]}：code为0时抛出msg */
	public Data parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// Only an explicit code 0 is an error; a missing code counts as success.
		if (obj.has("code") && obj.getInt("code") == 0)
			throw new DataException(obj.getString("msg"));
		Data data = new Data();
		// "list" is required. Without it a JSONException is thrown, which onDataError turns into a
		// message.
		data.list = parseList(obj.getJSONArray("list"));
		if (obj.has("head"))
			data.obj = parseList(obj.getJSONArray("head"));
		return data;
	}

	private static List<Listitem> parseList(JSONArray array) throws JSONException {
		List<Listitem> list = new ArrayList<Listitem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Listitem li = new Listitem();
			li.nid = o.getString("id");
			// "id" is required for each item. The other fields default to null, except des, which
			// defaults to an empty string.
			li.title = o.optString("title", null);
			li.des = o.optString("des", "");
			li.icon = o.optString("icon", null);
			li.u_date = o.optString("adddate", null);
			li.author = o.optString("author", null);
			li.show_type = o.optString("show_type", null);
			li.isad = o.optString("isad", null);
			li.other = o.optString("other", null);
			li.other1 = o.optString("other1", null);
			li.other2 = o.optString("other2", null);
			li.other3 = o.optString("other3", null);
			li.getMark();
			list.add(li);
		}
		return list;
	}

	/** 点击一行，返回true表示已处理 */
	public boolean dealClick(T item, int position) {
		return false;
	}

	public abstract View getListItemview(View view, T item, int position);

	public View getListHeadview(T item) {
		return null;
	}

	/** data为null时用mData.obj中的列表 */
	public View getListHeadview(Object data, int position) {
		return null;
	}

	public class ListAdapter extends BaseAdapter {
		public List<T> datas = new ArrayList<T>();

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
			return getListItemview(convertView, datas.get(position), position);
		}
	}
}
