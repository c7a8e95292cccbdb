/*
 * Shows the comment list of one article, whose id comes from the id extra, in a CommentsFragment,
 * and keeps the count label and the zwpl view in step with it through mOnReflashTotal. Tapping the
 * comment image opens the activity named by activity_article_comment with the same id.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.entity.Data;
import com.ellavel.fragment.CommentsFragment;

public class ArticleCommentsActivity extends BaseActivity {
	private String mId;
	public TextView comment_view;
	public TextView how_text;
	public FragmentManager fragmentManager = null;
	/**
	 * Every exit, back button included, gets the xwbl_close transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mId is passed on unchanged to the fragment and the opened activity, even if the extra is
		// missing.
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		comment_view =(TextView) findViewById(R.id.article_comment_img);
		how_text =(TextView) findViewById(R.id.how_comments);
		comment_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", mId);
				intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_article_comment));
				startActivity(intent);
				overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			}
		});
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After a restore the system has already re-added the fragment; it gets the tip and the
		// callback again, as a new one does.
		CommentsFragment fragment = (CommentsFragment) fragmentManager.findFragmentById(R.id.content);
		if (fragment == null)
			fragmentTransaction.add(R.id.content, fragment = CommentsFragment.newInstance(mId));
		// The empty-list tip and the total callback are set on the fragment before the
		// transaction is committed, so its first load can already use them.
		fragment.nodata_tip = com.ellavel.wb.R.string.comment_list_no;
		fragment.mOnReflashTotal = mOnReflashTotal;
		fragmentTransaction.commit();
	}


	@Override
	public void things(View view) {

	}

	/**
	 * Only comment_back reacts, by closing the screen; other ids do nothing.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.comment_back == id) {
			finish();
		}
	};
	/**
	 * data.date carries the count as text: null data or an empty date shows zwpl and leaves
	 * how_text as it was; "0" shows zwpl and "0条"; any other value, e.g. 12, hides zwpl and shows
	 * "12条".
	 */
	public CommentsFragment.OnReflashTotal mOnReflashTotal = new CommentsFragment.OnReflashTotal(){
		@Override
		public void onReflash(Data data) {
			System.out.println("返回了");
			if(data==null || "".equals(data.date)){
				findViewById(R.id.zwpl).setVisibility(View.VISIBLE);
			}else{
				System.out.println(data.date);
				if("0".equals(data.date)){
					findViewById(R.id.zwpl).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.zwpl).setVisibility(View.GONE);
				}
				how_text.setText(String.valueOf(data.date)+"条");
			}
		}};
}
