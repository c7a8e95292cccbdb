/*
 * Screen that shows the favourites fragment under a title bar; the back button finishes it.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.fragment.FavPartFragment;

/**
 * 我的收藏：文章和图片两个标签
 */
public class FavActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_st_fav);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the one already added and a second add would stack a copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.part_content, FavPartFragment.newInstance("FAV_TAG")).commit();
	}

	@Override
	public void things(View view) {
		if (view.getId() == R.id.title_back)
			finish();
	}
}
