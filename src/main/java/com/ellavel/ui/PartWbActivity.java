/*
 * Shows a single Weibo fragment in part_content and opens a picture dialog when either of two
 * picture views is clicked. initFragment reuses a fragment the system restored, or else builds one
 * with fixed arguments and adds it tagged with the intent's "data" extra.
 */
package com.ellavel.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.wb.R;
import com.ellavel.wb.WeiboFragment;

public class PartWbActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and styles come from com.ellavel.wb.R, while clicked view ids are matched
		// against the app's own R.
		setContentView(R.layout.activity_weibo);

		initFragment();
	}

	Fragment weibofragment = null;

	public void initFragment() {
		// Finds the fragment the system re-added to part_content after a restore, so the existing
		// instance is reused instead of a new one being built.
		Fragment findresult = getSupportFragmentManager().findFragmentById(
				com.ellavel.controll.R.id.part_content);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			weibofragment = (WeiboFragment) findresult;
		}
		if (weibofragment == null) {
			weibofragment = WeiboFragment.newInstance("1916653155", "weibo");
		}
		// frag is null on a first call, so only a repeated call removes an earlier fragment.
		if (frag != null)
			fragmentTransaction.remove(frag);
		System.out.println("=====================");
		frag = weibofragment;
		// A restored instance is already added.
		if (findresult == null)
			fragmentTransaction.add(com.ellavel.controll.R.id.part_content, weibofragment, getIntent()
					.getStringExtra("data"));
		fragmentTransaction.commit();
	}

	Fragment frag = null;

	@Override
	public void things(View view) {
		// Both picture ids open the same dialog: the image loader fills it from the clicked view's
		// tag after it is shown, and a tap on its view closes it.
		if (view.getId() == com.cyvenix.QuickCamDigitPhone.R.id.wb_myimageview_img
				|| view.getId() == com.cyvenix.QuickCamDigitPhone.R.id.wb_retweeted__myimageview_img) {
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.image, null);
			ImageView image = (ImageView) dialogView
					.findViewById(R.id.imageview);
			dialog = new Dialog(this, R.style.c_dialog);
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
			dialogView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ShareApplication.mImageWorker.loadImage(view.getTag(), image);
		}
	}

	/**
	 * The click listener reads this field when tapped, so it dismisses the dialog opened most
	 * recently.
	 */
	Dialog dialog;
}
