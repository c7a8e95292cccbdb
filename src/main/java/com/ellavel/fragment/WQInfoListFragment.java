package com.ellavel.fragment;

import android.view.View;
import android.widget.TextView;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.entity.Listitem;

public class WQInfoListFragment extends LoadMoreListFragment<Listitem> {

	public static WQInfoListFragment newInstance(String nid, String type) {
		WQInfoListFragment tf = new WQInfoListFragment();
		tf.initType(type, nid);
		return tf;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		TextView tv = view == null ? new TextView(mContext) : (TextView) view;
		tv.setText(item.title);
		return tv;
	}
}
