/*
 * Survey list that keeps the parent's row drawing but opens the survey activity on tap. It passes
 * the item, a starting index of 0 and the list's parttype. Unlike the parent, it sends no full
 * list and plays no transition animation.
 */
package com.ellavel.fragment;

import android.content.Intent;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.entity.Listitem;

/**
 * 调查列表：点击打开文章和它的调查
 */
public class SinglerListFragment_dc extends SinglerListFragment {
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment_dc tf = new SinglerListFragment_dc();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent = new Intent(getString(R.string.articlediaochaactivity));
		intent.putExtra("item", item);
		intent.putExtra("current_index", 0);
		intent.putExtra("parttype", mParttype);
		startActivity(intent);
		return true;
	}
}
