/*
 * Article list of one issue; newInstance takes nid first and passes it to initType as the
 * parttype, with type as the list type.
 */
package com.ellavel.fragment;

import com.cyvenix.QuickCamDigitPhone.R;

/**
 * 一期的文章列表，parttype是这一期的id
 */
public class WQInfoListFragment extends SinglerListFragment {
	public WQInfoListFragment() {
		item_layout = R.layout.listitem_fminfo;
	}

	public static WQInfoListFragment newInstance(String nid, String type) {
		WQInfoListFragment tf = new WQInfoListFragment();
		tf.initType(type, nid);
		return tf;
	}
}
