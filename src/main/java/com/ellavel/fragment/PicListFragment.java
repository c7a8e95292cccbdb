/*
 * Article list variant that only swaps the row layout and the Intent action. The constructor sets
 * both before newInstance calls initType, so a "wangqi" type still overrides them.
 */
package com.ellavel.fragment;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.entity.Listitem;

/**
 * 图片列表：点击打开图集
 */
public class PicListFragment extends SinglerListFragment {
	public PicListFragment() {
		item_layout = R.layout.listitem_pic;
		action = R.string.activity_pic;
	}

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		PicListFragment tf = new PicListFragment();
		tf.initType(type, partType);
		return tf;
	}
}
