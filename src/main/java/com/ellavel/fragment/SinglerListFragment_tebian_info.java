/*
 * Shows one topic's item as a header above the parent's article list, using its own row layout.
 * The item arrives through the fragment arguments, which newInstance fills.
 */
package com.ellavel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;

/**
 * 一个专题：列表头是专题本身，下面是文章列表
 */
public class SinglerListFragment_tebian_info extends SinglerListFragment {
	public SinglerListFragment_tebian_info() {
		item_layout = R.layout.listitem_tebian_info;
	}

	public static SinglerListFragment_tebian_info newInstance(String type, String partType, Listitem item) {
		SinglerListFragment_tebian_info tf = new SinglerListFragment_tebian_info();
		tf.initType(type, partType);
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		tf.setArguments(args);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		// Arguments are only set by newInstance, so a fragment created any other way has none to
		// read here.
		Listitem item = (Listitem) getArguments().getSerializable("item");
		View head = LayoutInflater.from(mContext).inflate(R.layout.listhead, null);
		((TextView) head.findViewById(R.id.head_title)).setText(item.title);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, (ImageView) head.findViewById(R.id.head_icon));
		// The header is not selectable, and because it counts in getHeaderViewsCount, the parent's
		// dealClick subtracts it when computing the index passed to the article screen.
		mListview.addHeaderView(head, null, false);
	}
}
