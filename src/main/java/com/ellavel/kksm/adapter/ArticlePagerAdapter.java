/*
 * Feeds a ViewPager with one ArticleApagerItem per entry of pageIds. It creates a fresh view each
 * time a page is shown and removes it when the pager discards it. Each page receives its own id,
 * itself and the first page's id, and all pages share the adapter's Handler and activity.
 */
package com.ellavel.kksm.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.ui.ArticleDiaoChaActivity;
import com.ellavel.view.ArticleApagerItem;

import java.util.ArrayList;

/**
 * 调查文章的页面：第一页是文章，其后每个调查一页；页面的id是它的位置
 */
public class ArticlePagerAdapter extends PagerAdapter {
	Context mContext;
	ArrayList<String> pageIds;
	ArticleDiaoChaActivity activity;
	Handler handler;

	public ArticlePagerAdapter(Context context, ArrayList<String> pageIds, ArticleDiaoChaActivity activity,
			Handler handler) {
		this.mContext = context;
		this.pageIds = pageIds;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return pageIds.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ArticleApagerItem item = new ArticleApagerItem(mContext, handler, activity);
		// The view id is the page position, so the third page gets id 2; code that finds pages by
		// id relies on positions not changing.
		item.setId(position);
		item.setWebSetting(pageIds.get(position), item, pageIds.get(0));
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is the test.
		return view == object;
	}
}
