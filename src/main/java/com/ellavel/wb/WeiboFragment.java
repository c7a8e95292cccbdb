/*
 * List fragment for one Weibo account's posts. It fetches from the app API with action=weibo,
 * turns each JSON entry into a Listitem, and binds each item to a row. Images load from Urls.main
 * plus the stored path. Each post-image view's tag holds that full address, including for views
 * that stay hidden.
 */
package com.ellavel.wb;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个微博账号的微博列表。图片的tag是图片地址，点击交给页面的things
 */
public class WeiboFragment extends LoadMoreListFragment<Listitem> {

	public static WeiboFragment newInstance(String feedId, String type) {
		WeiboFragment f = new WeiboFragment();
		f.initType(feedId, type);
		return f;
	}

	/** 请求action=weibo&id=账号 */
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		// The url argument is ignored and replaced by this fixed address ending in id=. Everything
		// else goes to the base class unchanged.
		return super.getDataFromNet(Urls.app_api + "?action=weibo&id=", oldtype, page, count, isfirst, parttype);
	}

	/** 作者在title/icon，正文在des，图片在other；转发的“作者：正文”在other1，它的图片在other2 */
	@Override
	public Data parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// A code of 0 becomes a DataException carrying the server's msg. Any other code is read as
		// a list.
		if (obj.getInt("code") == 0)
			throw new DataException(obj.getString("msg"));
		Data data = new Data();
		JSONArray list = obj.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			JSONObject rt = o.optJSONObject("retweeted_status");
			Listitem li = new Listitem();
			li.nid = o.getString("id");
			li.title = o.getJSONObject("user").optString("name");
			li.icon = o.getJSONObject("user").optString("profile_image_url");
			li.des = o.optString("text");
			li.u_date = o.optString("created_at");
			li.other = o.optString("thumbnail_pic");
			// other1 and other2 are assigned only when retweeted_status is present.
			// getListItemview hides the retweet area when other1 is null.
			if (rt != null) {
				li.other1 = rt.getJSONObject("user").optString("name") + "：" + rt.optString("text");
				li.other2 = rt.optString("thumbnail_pic");
			}
			li.getMark();
			data.list.add(li);
		}
		return data;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row is reused as is, so every field below is set again to overwrite the
		// previous item's values.
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.wb_list_items, null);
		((TextView) view.findViewById(R.id.wb_user_name)).setText(item.title);
		((TextView) view.findViewById(R.id.wb_create_time)).setText(item.u_date);
		((TextView) view.findViewById(R.id.wb_text)).setText(item.des);
		((TextView) view.findViewById(R.id.wb_zf_username)).setText(item.other1);
		view.findViewById(R.id.wv_retweeted).setVisibility(item.other1 == null ? View.GONE : View.VISIBLE);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, (ImageView) view.findViewById(R.id.wb_user_img));
		showImage((ImageView) view.findViewById(R.id.wb_myimageview_img), item.other);
		showImage((ImageView) view.findViewById(R.id.wb_retweeted__myimageview_img), item.other2);
		return view;
	}

	void showImage(ImageView iv, String path) {
		// The drawable is cleared before loading, so a recycled view does not show the old
		// picture. A null or empty path hides the view and skips the load.
		iv.setTag(Urls.main + path);
		iv.setImageDrawable(null);
		iv.setVisibility(path == null || path.length() == 0 ? View.GONE : View.VISIBLE);
		if (iv.getVisibility() == View.VISIBLE)
			ShareApplication.mImageWorker.loadImage(iv.getTag(), iv);
	}
}
