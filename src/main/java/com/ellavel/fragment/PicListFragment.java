package com.ellavel.fragment;

import android.view.View;
import android.widget.TextView;

import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.entity.Listitem;

public class PicListFragment extends LoadMoreListFragment<Listitem> {
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		PicListFragment tf = new PicListFragment();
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
