package com.ellavel.fragment;

import android.view.View;
import android.widget.TextView;

import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.entity.Listitem;

public class SinglerListFragment_tebian_info extends LoadMoreListFragment<Listitem> {
	Listitem mItem;

	public static SinglerListFragment_tebian_info newInstance(String type, String partType, Listitem item) {
		SinglerListFragment_tebian_info tf = new SinglerListFragment_tebian_info();
		tf.initType(type, partType);
		tf.mItem = item;
		return tf;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		TextView tv = view == null ? new TextView(mContext) : (TextView) view;
		tv.setText(item.title);
		return tv;
	}
}
