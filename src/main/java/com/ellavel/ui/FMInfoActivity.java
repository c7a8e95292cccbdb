/*
 * Shows the header of one Listitem from the launching intent and places a WQInfoListFragment for
 * that item's nid under it. initFragment runs once from onCreate. It first commits the fragment,
 * then fills the date line, title, description and cover image from the same item. The title-bar
 * back button and the hardware back key both just finish the activity.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.WQInfoListFragment;
import com.utils.PerfHelper;

public class FMInfoActivity extends BaseActivity {
	Fragment m_list_frag_1=null;
	Fragment frag=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wqinfo);
		initFragment();
	}
	public void initFragment() {
		// The intent must carry a Listitem under "item". Without it, item is null and a later
		// field access throws.
		final Listitem item = (Listitem)getIntent().getSerializableExtra("item");
		String data=getIntent().getStringExtra("data");
		// A fragment already registered under the tag in the "data" extra is reused. The cast
		// requires it to be a WQInfoListFragment.
		Fragment findresult=getSupportFragmentManager().findFragmentByTag(data);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if(findresult!=null){
			m_list_frag_1=(WQInfoListFragment)findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = WQInfoListFragment.newInstance(item.nid, "wangqiinfo");
		}
		// frag holds the fragment currently shown. A previous one is removed in the same
		// transaction that adds the new one.
		if(frag!=null){
			fragmentTransaction.remove(frag);
		}
		frag=m_list_frag_1;
		fragmentTransaction.add(com.ellavel.controll.R.id.part_content,frag, "2131427342");
		fragmentTransaction.commit();
		TextView wq_date=(TextView) findViewById(R.id.wq_date);
		TextView wq_title=(TextView) findViewById(R.id.wq_title);
		TextView wq_des=(TextView) findViewById(R.id.wq_des);
		// Builds an HTML date line: year from other, then month (other1) and day (other2) enlarged
		// twice and in black, then six non-breaking spaces and u_date in grey. Html.fromHtml turns
		// the tags into styled text.
		String s = item.other+"年<font color='#000000'><big><big>"+item.other1+"</big></big></font>月<big><big> <font color='#000000'>"+item.other2+"</font></big></big>日&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#878787'>"+item.u_date+"</font>";
		wq_date.setText(Html.fromHtml(s));
		wq_title.setText(item.title);
		wq_des.setText(item.des);
		ImageView wq_head = (ImageView) findViewById(R.id.wq_head);
		// The cover box keeps a 108:157 shape over a base of 440 units of the stored P_PHONE_W
		// value. For 1080, integer division gives 1080*108/440 = 265 by 1080*157/440 = 385.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*108/440;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*157/440;
		RelativeLayout.LayoutParams mIcon_Layout = new RelativeLayout.LayoutParams(w, h);
		mIcon_Layout.setMargins(0, 0, 20, 0);
		wq_head.setLayoutParams(mIcon_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon, wq_head);
		TextView mTitleName = (TextView) findViewById(R.id.title_title);
		mTitleName.setText("封面");
		mTitleName.setBackgroundResource(0);
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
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
