/*
 * Pages through the comments of one article from a web API and shows them as a striped list, on
 * top of the paged list base class. The article id comes from newInstance or, when the system
 * recreates the fragment, from the saved state. getDataFromNet turns a page number into an offset
 * query and parseJson maps the reply to Items. initData runs the first load on a background
 * thread. Both update and a load failure pass the current Data to the OnReflashTotal listener,
 * which must be set before loading starts.
 */
package com.ellavel.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends LoadMoreListFragment<Items> {
	public static final String ARTICLE_ID = "article_id";
	public String mArticlid;

	public OnReflashTotal mOnReflashTotal;
	/**
	 * Created on the thread that builds the fragment, so a failure reported from the loader thread
	 * runs onReflash on that thread's looper; the message itself is ignored.
	 */
	Handler mLoadFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			mOnReflashTotal.onReflash(mData);
		};
	};

	public interface OnReflashTotal {
		public void onReflash(Data d);
	}

	public static CommentsFragment newInstance(String articleId) {
		CommentsFragment tf = new CommentsFragment();
		tf.init(articleId);
		return tf;
	}

	public void init(String articleId) {
		this.mArticlid = articleId;
		isShowAD = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARTICLE_ID, mArticlid);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only a fragment the system rebuilt has a null id; the id written by onSaveInstanceState
		// is read back before the base class builds the list.
		if (mArticlid == null && savedInstanceState != null
				&& savedInstanceState.containsKey(ARTICLE_ID)) {
			mArticlid = savedInstanceState.getString(ARTICLE_ID);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The offset is page times count, so page 2 with count 20 asks for comments from offset 40
		// onward.
		String strs = MySSLSocketFactory.getinfo(Urls.main
				+ "/api_v2.php?action=commentlist" + "&id=" + mArticlid
				+ "&offset=" + page * count + "&count=" + count, param);
		return parseJson(strs);
	}

	@Override
	public boolean dealClick(Items item, int position) {
		
		// Taps on a comment row do nothing beyond returning true.
		return true;
	}

	@Override
	public Data parseJson(String strs) throws Exception {
		Data d = new Data();
		
		JSONObject jsonobj = new JSONObject(strs);
		// A code of 0 is a server refusal and its msg becomes the DataException text; any other
		// code, or none, goes on to parsing.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		// The list array is required, so a reply without it throws. count is optional and travels
		// as a string in d.date, empty when absent.
		JSONArray json = jsonobj.getJSONArray("list");
		String total = "";
		if (jsonobj.has("count")) {
			total = jsonobj.getString("count");
		}
		

		ArrayList<Items> al = new ArrayList<Items>();
		int count = json.length();
		for (int i = 0; i < count; i++) {

			// Each entry must carry name, content and adddate, or getString throws and the whole
			// page fails.
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other = obj.getString("adddate");

			al.add(o);

		}
		d.list = al;// 返回主数据
		d.date = total;
		return d;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {
		// Returning null makes initData skip the cache branch and go straight to the network.
		return null;
	}

	@Override
	public View getListItemview(View itemView, Items item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listitem_comment, null);

		}
		TextView title = (TextView) itemView
				.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView
				.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView
				.findViewById(R.id.article_comment_time);

		String des = item.des;
		// org.json returns a JSON null as the text "null", which is shown as empty.
		if (des == null || "null".equals(des))
			des = "";

		// 设置条九间色
		if (position % 2 == 0)
			itemView.setBackgroundColor(mContext.getResources().getColor(
					com.ellavel.wb.R.color.d_two));
		else
			itemView.setBackgroundColor(Color.WHITE);
		content.setText(des);
		// An empty or missing name shows the anonymous label instead.
		if (item.title != null && !"".equals(item.title)) {
			title.setText(item.title );

		} else {
			title.setText("匿名：");

		}
		time.setText(item.other);// 评论时间

		return itemView;
	}

	public void update() {
        // 发送评论的个数
		mOnReflashTotal.onReflash(mData);
		// The listener is told first, with the Data whose date field holds the comment count, then
		// the base class refreshes.
		super.update();
		
		
	}

	/**
	 * Resets to page 0 and loads on a new thread, with isloading true until the finally block.
	 */
	public void initData() {
		mPage = 0;
		new Thread() {
			public void run() {
				isloading = true;
				// The type is captured before the request, so a reply that arrives after mOldtype
				// has changed is dropped.
				String old = mOldtype;
				try {

					mData = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (mData != null && mData.list != null
							&& mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);

					}
					mData = getDataFromNet(Urls.list_url, mOldtype, 0, mLength,
							true, mParttype);
					if (!mOldtype.equals(old))
						return;
					fillHead();
					onDataLoadComplete(mData, true);

				} catch (Exception e) {
					// The listener gets whatever mData holds at this point before onDataError
					// handles the exception.
					mLoadFailHandler.sendEmptyMessage(1);// 评论获取失败的处理
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}.start();
	};
}
