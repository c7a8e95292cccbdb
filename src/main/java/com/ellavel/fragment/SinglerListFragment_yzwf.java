/*
 * Article list variant that only replaces the row layout; taps still open the parent's article
 * screen with the full list and index.
 */
package com.ellavel.fragment;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.entity.Listitem;

/**
 * 有滋有味列表：点击打开文章
 */
public class SinglerListFragment_yzwf extends SinglerListFragment {
	public SinglerListFragment_yzwf() {
		item_layout = R.layout.listitem_yzwf;
	}

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment_yzwf tf = new SinglerListFragment_yzwf();
		tf.initType(type, partType);
		return tf;
	}
}
