/*
 * Home screen that hosts a single ShouyeListFragment in part_content. Its buttons open other
 * activities through implicit intents whose actions come from string resources.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.BaseHomeActivity;
import com.ellavel.fragment.ShouyeListFragment;

/**
 * 类描述：首页
 * 
 */
public class HomeActivity extends BaseHomeActivity {
	Fragment m_list_frag_1 = null;
	Fragment frag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initFragment();

	}

	public void initFragment() {

		// After a configuration change, the fragment manager may already hold the fragment under
		// this tag. It is then reused and only added when absent, so the container never gets a
		// second copy.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag("2131427342");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (ShouyeListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = ShouyeListFragment.newInstance("shenghuo", "home");
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		if (findresult == null)
			fragmentTransaction.add(com.ellavel.controll.R.id.part_content, frag, "2131427342");
		fragmentTransaction.commit();

	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
			case R.id.title_setting:
				// The settings screen is reached through the action named by the activity_setting
				// string resource.
				Intent intent = new Intent();
				intent.setAction(getResources().getString(R.string.activity_setting));
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Deselects the tapped view, then starts the main activity with the view's id in the
	 * "current_key" extra.
	 */
	public void changePart(View v) {
		v.setSelected(false);
		Intent intent = new Intent();
		intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_main));
		intent.putExtra("current_key", v.getId());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}
