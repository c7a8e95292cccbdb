/*
 * Shows one list fragment built from the Listitem passed under "item" in the starting intent,
 * placed in part_content when onCreate runs. initFragment reuses a fragment the system restored
 * into that container or else builds one, and adds it only when it is new.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.SinglerListFragment_tebian_info;

public class Part1Activity extends BaseActivity {
	Listitem li=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part);
		// This is null when the intent carries no "item" extra; it is passed to the fragment
		// unchanged.
		li = (Listitem)this.getIntent().getSerializableExtra("item");
		initFragment();
	}
	public void initFragment() {
		// After a restore this finds the fragment the system already re-added to part_content; the
		// list screens start this one with no "data" extra, so the tag alone would not find it.
		Fragment findresult = getSupportFragmentManager().findFragmentById(com.ellavel.controll.R.id.part_content);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (SinglerListFragment_tebian_info) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = SinglerListFragment_tebian_info.newInstance("shenghuo", "tianxi", li);
		}
		// frag is null on a first call, so nothing is removed; a later call removes the old
		// fragment in the same transaction.
		if(frag!=null)
			fragmentTransaction.remove(frag);
		frag = m_list_frag_1;
		// A restored fragment is already added.
		if (findresult == null)
			fragmentTransaction.add(com.ellavel.controll.R.id.part_content, frag, getIntent()
					.getStringExtra("data"));
		fragmentTransaction.commit();
	}
	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.title_setting:// 转到设置页面
			Intent intent = new Intent();
			intent.setAction(getResources().getString(
					R.string.activity_setting));
			startActivity(intent);// 启动Activity：
			break;
		}
	}
	@Override
	public void finish() {
		// The close animation is set after super.finish so it replaces the default exit
		// transition.
		super.finish();
		this.overridePendingTransition(R.anim.xwbl_close_enter,
				R.anim.xwbl_close_exit);
	}
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
}
