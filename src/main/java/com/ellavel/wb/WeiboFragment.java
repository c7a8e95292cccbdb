package com.ellavel.wb;

import android.support.v4.app.Fragment;

/**
 * 一个微博账号的微博列表
 */
public class WeiboFragment extends Fragment {
	String mFeedId, mType;

	public static WeiboFragment newInstance(String feedId, String type) {
		WeiboFragment f = new WeiboFragment();
		f.mFeedId = feedId;
		f.mType = type;
		return f;
	}
}
