/*
 * Article list variant with its own row layout whose tap opens the activity_part1 screen with the
 * tapped item; a "wangqi" type in initType still replaces both.
 */
package com.ellavel.fragment;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.entity.Listitem;

/**
 * 特别列表：点击打开这一专题的列表
 */
public class SinglerListFragment_tb extends SinglerListFragment {
	public SinglerListFragment_tb() {
		item_layout = R.layout.listitem_tebian;
		action = R.string.activity_part1;
	}

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment_tb tf = new SinglerListFragment_tb();
		tf.initType(type, partType);
		return tf;
	}
}
