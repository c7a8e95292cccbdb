package com.ellavel.fragment;

import android.view.View;
import android.widget.TextView;

import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.entity.Listitem;

public class SinglerListFragment_dc extends LoadMoreListFragment<Listitem> {
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment_dc tf = new SinglerListFragment_dc();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		TextView tv = view == null ? new TextView(mContext) : (TextView) view;
		tv.setText(item.title);
		return tv;
	}
}
