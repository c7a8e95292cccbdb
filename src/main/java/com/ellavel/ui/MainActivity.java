/*
 * Runs the home screen: a bar of five tabs, each showing one fragment in R.id.content and lighting
 * one indicator view in second_move_items. A tab click goes through changePart1 to
 * startSlipAnimation, which moves the indicator through updataCurView and then lets changePart
 * swap the icons and fragments. changePart detaches the fragment held in frag, then reattaches the
 * fragment tagged with the tab's id or builds and adds one on first use, and records currentpart.
 * onSaveInstanceState stores currentpart and onCreate reads it back. The screen also shows weather
 * in the title bar, a delayed pop-up ad on a fresh start, and a picture dialog opened from things.
 */
package com.ellavel.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseHomeActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.fragment.PartFragment;
import com.ellavel.fragment.SinglerListFragment_dc;
import com.ellavel.fragment.WebFragment;
import com.ellavel.loadimage.Utils;
import com.ellavel.weather.WeatherInTitle;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseHomeActivity {
	/**
	 * Static, so one value is shared by every instance: it is true from onCreate's setContentView
	 * until finish.
	 */
	public static boolean isopen = false;

	public void finish() {
		isopen = false;
		super.finish();
	}

	/**
	 * 获取分类列表
	 *
	 * @param parttype
	 * @return
	 */
	public List<part> getParts(String parttype) {
		// Starts as an empty list, so a failing query returns an empty list rather than null;
		// select reads table part_list where part_type equals the argument, passing 0 and 100 as
		// its last two arguments.
		List<part> parts = new ArrayList<part>();
		try {
			parts = DBHelper.getDBHelper().select("part_list",
					part.class, "part_type='" + parttype + "'", 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parts;
	}

	HashSet<String> tabset = new HashSet<String>();
	/**
	 * Tab now on show; it defaults to the first tab and is the value onSaveInstanceState saves.
	 */
	public int currentpart = R.id.m_part_1;
	int[] ids = new int[] { R.id.m_part_1, R.id.m_part_2, R.id.m_part_3,
			R.id.m_part_4, R.id.m_part_5 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On a restore, fragments tagged from the parts of the three listed part types are
		// removed, each found one in its own committed transaction.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("current_key")) {
			currentpart = savedInstanceState.getInt("current_key");
			String types = "290,295,280";
			String[] parttypes = types.split(",");

			for (int j = 0; j < parttypes.length; j++) {
				List<part> list = getParts(parttypes[j]);
				int count = list.size();
				for (int x = 0; x < count; x++) {
					// A tag is the part's part_sa, then "#", then its position in the list; for
					// example, the third part of a type whose part_sa is "a" gives "a#2". Each
					// lookup result is also written into frag.
					frag = getSupportFragmentManager().findFragmentByTag(
							list.get(x).part_sa + "#" + x);
					if (frag != null) {
						FragmentTransaction ts = getSupportFragmentManager()
								.beginTransaction();
						ts.remove(frag);
						ts.commit();
					}
				}
			}

			// The 1 is appended as text, not added as a number, so a stored "11" becomes "111".
			String tag = PerfHelper.getStringData("tag") + 1;
			PerfHelper.setInfo("tag", tag);
			super.onCreate(savedInstanceState);
			setContentView(com.ellavel.wb.R.layout.activity_main);
			isopen = true;
			title_setting = findViewById(R.id.title_setting);
			hslj_qh = findViewById(R.id.hslj_qh);
			hslj_zuo = findViewById(R.id.hslj_zuo);
			hslj_you = findViewById(R.id.hslj_you);
			second_move_items = (LinearLayout) findViewById(R.id.second_move_items);
			// The saved tab is chosen again: changePart finds the fragment the system re-added under
			// the tab id tag, and its icon and indicator are set.
			changePart1(findViewById(currentpart));
		} else {
			super.onCreate(savedInstanceState);
			setContentView(com.ellavel.wb.R.layout.activity_main); //加载主界面
			isopen = true;
			title_setting = findViewById(R.id.title_setting);
			hslj_qh = findViewById(R.id.hslj_qh);
			hslj_zuo = findViewById(R.id.hslj_zuo);
			hslj_you = findViewById(R.id.hslj_you);

			second_move_items = (LinearLayout) findViewById(R.id.second_move_items);
			// The tab named by the starting intent's current_key is shown, else m_part_1.
			currentpart = getIntent().getIntExtra("current_key", currentpart);
			changePart1(findViewById(currentpart));
			// 2秒后加载弹出广告
			Utils.h.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The ad is scheduled only in the fresh-start branch, so a restore does not
					// show it again.
					ClientShowAd cs = new ClientShowAd();
					cs.showAdPOP_UP(MainActivity.this, 4, "");
				}
			}, 2000);

		}
		// The weather view is created in both branches, so onResume, which the lifecycle calls
		// after onCreate, always finds it set.
		weatherInTitle = new WeatherInTitle(this);
		weatherInTitle.showWeather();
	}

	@Override
	protected void onResume() {
		super.onResume();
		weatherInTitle.refreshWeather();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This is stored under the same key that onCreate checks in the bundle and in the starting
		// intent.
		outState.putInt("current_key", currentpart);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Static, so these views stay set across instances until the next onCreate reassigns them.
	 */
	public static View hslj_zuo;
	public static View hslj_you;
	public LinearLayout second_move_items;
	/**
	 * Indicator shown most recently; null until the first tab is chosen.
	 */
	public View old_move_item;

	/**
	 * Hides the indicator shown last, shows move and remembers it, so only the newest indicator
	 * set through here stays visible.
	 */
	public void updataCurView(View move) {

		if (old_move_item != null)
			old_move_item.setVisibility(View.INVISIBLE);
		move.setVisibility(View.VISIBLE);
		old_move_item = move;
	}

	/**
	 * The indicator moves first, then the tab switches, then the indicator row is invalidated so
	 * it redraws.
	 */
	public void startSlipAnimation(View view, View move) {

		updataCurView(move);
		changePart(view);
		second_move_items.invalidate();
	}

	/**
	 * Tab view last passed to changePart; changePart1 compares against it to ignore a second click
	 * on the same tab.
	 */
	public View old_item;

	public void changePart1(View view) {
		if (old_item != null) {
			if (view.getId() == old_item.getId())// 如果第二次点击相同的
				return;
		}
		// Pairs tab m_part_N with its indicator move_part_N; an id outside the five tabs does
		// nothing.
		switch (view.getId()) {
			case R.id.m_part_1:
				startSlipAnimation(view, findViewById(R.id.move_part_1));
				break;
			case R.id.m_part_2:
				startSlipAnimation(view, findViewById(R.id.move_part_2));
				break;
			case R.id.m_part_3:
				startSlipAnimation(view, findViewById(R.id.move_part_3));
				break;
			case R.id.m_part_4:
				startSlipAnimation(view, findViewById(R.id.move_part_4));
				break;
			case R.id.m_part_5:
				startSlipAnimation(view, findViewById(R.id.move_part_5));
				break;
			default:
				break;
		}
	}

	/**
	 * Tab whose icon is now highlighted; its normal icon and background are restored before the
	 * new tab is highlighted.
	 */
	View mOldView;

	public void changePart(View view) {
		// old_item is set before the duplicate check, so every call updates it, even one that
		// returns early.
		old_item = view;
		if (mOldView != null) {
			if (view.getId() == mOldView.getId())// 如果第二次点击相同的
				return;
		}

		// The previous tab gets back the plain background and the plain icon chosen by its id.
		if (mOldView != null) {
			mOldView.setBackgroundResource(R.drawable.main_part1_btn);
			switch (mOldView.getId()) {
				case R.id.m_part_1:
					((ImageView) mOldView)
							.setImageResource(R.drawable.main_part_1);
					break;
				case R.id.m_part_2:
					((ImageView) mOldView)
							.setImageResource(R.drawable.main_part_2);
					break;
				case R.id.m_part_3:
					((ImageView) mOldView)
							.setImageResource(R.drawable.main_part_3);
					break;
				case R.id.m_part_4:
					((ImageView) mOldView)
							.setImageResource(R.drawable.main_part_4);
					break;
				case R.id.m_part_5:
					((ImageView) mOldView)
							.setImageResource(R.drawable.main_part_5);
					break;
			}
		}
		title_setting.setVisibility(View.VISIBLE);
		hslj_qh.setVisibility(View.GONE);
		mOldView = view;

		// In each case the new tab's icon is highlighted and the fragment in frag is detached. The
		// fragment tagged with the tab id as text is reattached if it exists; otherwise one is
		// built and added under that tag. Example: a first switch from tab 1 to tab 2 detaches tab
		// 1's PartFragment, finds no fragment tagged with m_part_2's id, and adds a new
		// PartFragment for type 280.
		Fragment findresult = null;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		switch (view.getId()) {
			case R.id.m_part_1:
				((ImageView) mOldView)
						.setImageResource(R.drawable.main_part_1_h);

				findresult = getSupportFragmentManager().findFragmentByTag(
						view.getId() + "");
				if (frag != null)
					fragmentTransaction.detach(frag);
				if (findresult != null) {
					m_list_frag_1 = (PartFragment) findresult;
					frag = m_list_frag_1;
					fragmentTransaction.attach(frag);
				} else if (m_list_frag_1 == null) {
					// Tab 1 shows part type 290, tab 2 shows 280 and tab 3 shows 295.
					m_list_frag_1 = PartFragment.newInstance("290");
					// 将Fragment加入到Activity中
					fragmentTransaction.add(R.id.content, m_list_frag_1, view
							.getId() + "");
					frag = m_list_frag_1;
				}
				break;
			case R.id.m_part_2:
				((ImageView) mOldView)
						.setImageResource(R.drawable.main_part_2_h);

				if (frag != null)
					fragmentTransaction.detach(frag);
				findresult = getSupportFragmentManager().findFragmentByTag(
						view.getId() + "");
				if (findresult != null) {
					m_list_frag_2 = (PartFragment) findresult;
					frag = m_list_frag_2;
					fragmentTransaction.attach(frag);
				} else {
					if (m_list_frag_2 == null) {
						m_list_frag_2 = PartFragment.newInstance("280");
						// 将Fragment加入到Activity中

						fragmentTransaction.add(R.id.content, m_list_frag_2,
								view.getId() + "");

						frag = m_list_frag_2;
					}
					frag = m_list_frag_2;
				}
				break;
			case R.id.m_part_3:
				((ImageView) mOldView)
						.setImageResource(R.drawable.main_part_3_h);
				if (frag != null)
					fragmentTransaction.detach(frag);
				findresult = getSupportFragmentManager().findFragmentByTag(
						view.getId() + "");
				if (findresult != null) {
					m_list_frag_3 = (PartFragment) findresult;
					frag = m_list_frag_3;
					fragmentTransaction.attach(frag);
				} else {

					if (m_list_frag_3 == null) {
						System.out.println(view.getId()
								+ "-------------------------1");
						m_list_frag_3 = PartFragment.newInstance("295");
						// 将Fragment加入到Activity中
						fragmentTransaction.add(R.id.content, m_list_frag_3,
								view.getId() + "");
					}
					frag = m_list_frag_3;
				}
				break;
			case R.id.m_part_4:
				((ImageView) mOldView)
						.setImageResource(R.drawable.main_part_4_h);
				if (frag != null)
					fragmentTransaction.detach(frag);
				findresult = getSupportFragmentManager().findFragmentByTag(
						view.getId() + "");
				if (findresult != null) {
					m_list_frag_4 = (WebFragment) findresult;
					frag = m_list_frag_4;
					fragmentTransaction.attach(frag);
				} else {
					if (m_list_frag_4 == null) {
						m_list_frag_4 = WebFragment.newInstance("290");
						// 将Fragment加入到Activity中
						fragmentTransaction.add(R.id.content, m_list_frag_4,
								view.getId() + "");
					}
					frag = m_list_frag_4;
				}

				break;
			case R.id.m_part_5:
				((ImageView) mOldView)
						.setImageResource(R.drawable.main_part_5_h);
				if (frag != null)
					fragmentTransaction.detach(frag);
				findresult = getSupportFragmentManager().findFragmentByTag(
						view.getId() + "");
				if (findresult != null) {
					m_list_frag_5 = (SinglerListFragment_dc) findresult;
					frag = m_list_frag_5;
					fragmentTransaction.attach(frag);
				} else {
					if (m_list_frag_5 == null) {
						m_list_frag_5 = SinglerListFragment_dc.newInstance(
								"listdc", "listdcdc");
						// 将Fragment加入到Activity中
						fragmentTransaction.add(R.id.content, m_list_frag_5,
								view.getId() + "");
					}
					frag = m_list_frag_5;
				}
				break;

			default:
				break;
		}
		// All detach, attach and add steps run as one transaction; currentpart then records the
		// new tab for the next onSaveInstanceState.
		fragmentTransaction.commit();
		currentpart = view.getId();

	}

	/**
	 * Each tab's fragment, kept after first use or taken from the manager on a restore.
	 */
	Fragment m_list_frag_1;
	Fragment m_list_frag_2;
	Fragment m_list_frag_3;
	Fragment m_list_frag_4;
	Fragment m_list_frag_5;
	Fragment m_list_frag_6;

	WeatherInTitle weatherInTitle;
	View title_setting;
	View hslj_qh;
	View weather_title;

	@Override
	public void things(View view) {
		switch (view.getId()) {
			case R.id.title_home:
				finish();
				break;
			case R.id.title_setting:// 转到设置页面
				Intent intent = new Intent();
				// The settings screen is started by an action string read from resources, not by
				// class.
				intent.setAction(getResources().getString(R.string.activity_setting));
				startActivity(intent);
				break;
			case R.id.title_xwbl:// 现场报料
				Intent intentXwbl = new Intent();
				intentXwbl.setAction(getResources().getString(
						R.string.activity_st_reporter));
				startActivity(intentXwbl);
				overridePendingTransition(R.anim.setting_close_enter,
						R.anim.setting_close_exit);
				break;
			case R.id.wb_myimageview_img:
				// Opens a dialog sized to its content; a tap on its view dismisses it, and the
				// picture named by the clicked view's tag loads into its ImageView after show.
				View dialogView = LayoutInflater.from(this).inflate(
						R.layout.image_wb, null);
				ImageView image = (ImageView) dialogView
						.findViewById(com.ellavel.wb.R.id.imageview);
				dialogView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog = new Dialog(MainActivity.this, com.ellavel.wb.R.style.c_dialog);
				dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.show();
				ShareApplication.mImageWorker.loadImage(view.getTag(), image);
				System.out.println(view.getTag() + "---=");
				break;
		}
	}

	/**
	 * The click listener reads this field when tapped, so it dismisses the dialog opened most
	 * recently.
	 */
	Dialog dialog;
	/**
	 * Fragment now attached in R.id.content; changePart detaches it before attaching the next one.
	 */
	Fragment frag = null;

}
