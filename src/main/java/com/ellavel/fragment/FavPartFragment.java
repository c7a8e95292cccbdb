/*
 * Shows a page with two fixed tabs, an article list and a picture list, for one type string, on
 * top of the tabbed SecondScrollView base. The type comes from newInstance or the saved state. The
 * inner view builds each tab's label, indicator and colours, and initFragment creates the page
 * behind each tab. The view and its wrapper are made once and survive view re-creation, and
 * onFinishInflate is called by hand after the first view is made.
 */
package com.ellavel.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.baseview.SecondScrollView;
import com.ellavel.entity.part;
import com.ellavel.wb.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class FavPartFragment extends Fragment {
	FavoritSecondView main_view;
	String parttype;
	private static final String KEY_CONTENT = "PartFragment:parttype";
	LinearLayout containers;
	boolean inflated = false;

	public static FavPartFragment newInstance(String type) {
		FavPartFragment tf = new FavPartFragment();
		tf.init(type);
		return tf;
	}

	public void init(String type) {
		this.parttype = type;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The view is built in code rather than inflated from XML, so the framework never calls
		// onFinishInflate. It is called here, and the flag keeps a rebuilt view from being set up
		// twice.
		if (!inflated) {
			main_view.onFinishInflate();
			inflated = true;
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		// Only a fragment the system rebuilt has no type; it then takes the one saved in
		// onSaveInstanceState.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// main_view is kept between view re-creations; the old container is emptied first so the
		// view has no parent when it is added to the new one.
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		} else {

			if (containers != null)
				containers.removeAllViews();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);// main_view重用的时候要先将其从之前的视图结构中移除
		}
		return containers;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	public class FavoritSecondView extends SecondScrollView {

		public FavoritSecondView(Context context) {
			super(context);
		}

		@Override
		public void onFinishInflate() {
			setsecond_HasAnimation(true);
			setsecond_Canscroll(true);

			super.onFinishInflate();
		}

		@Override
		public void addLayout() {
			// The content area fills the space below the view with id second_layout. The same
			// params object hl2 is then given to both the tab row and its moving row.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			rl.setMargins(0, 0, 0, 0);
			rl.addRule(RelativeLayout.BELOW, R.id.second_layout);
			content.setLayoutParams(rl);
			addView(content);
			addView(secondscroll);
			RelativeLayout.LayoutParams hl2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			second_items.setGravity(Gravity.CENTER);
			second_items.setLayoutParams(hl2);
			second_move_items.setGravity(Gravity.CENTER);
			second_move_items.setLayoutParams(hl2);
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {

			// The requested height is ignored: tabs wrap their content, sit at the top and get a 4
			// px top margin.
			LinearLayout.LayoutParams params = super.getInit_Secondlayoutparam(
					w, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 4, 0, 0);
			params.gravity = Gravity.TOP;
			return params;
		}

		/*
		 * 添加一级页面文字
		 */
		@Override
		public View getItem(int index, part info) {
			TextView vi = (TextView) LayoutInflater.from(getContext()).inflate(
					R.layout.second_text, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			vi.setLayoutParams(layoutParams);

			vi.setText(info.part_name);
			vi.setGravity(Gravity.CENTER);

			// Side padding scales with the stored screen width against 480. A 720 px width gives
			// 720*35/480 = 52 px on each side, with 15 px on top.
			vi.setPadding(
					(PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 35 / 480),
					15, (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 35 / 480),
							0);
			
			
			
			return vi;

		}

		@Override
		public View getItem_move(int index, part info) {
			// Every tab gets the same second_banner_move drawable, whatever its index.
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(com.cyvenix.QuickCamDigitPhone.R.drawable.second_banner_move);
			return iv;
		}

		// 一级目录移动的效果
		@Override
		public void changeStyle(View current) {
			// Colours the newly selected label and sets the previously selected one, kept by the
			// base class in old_item, to the other colour.
			TextView view = (TextView) current;
			view.setTextColor(Color.parseColor("#28A8E2"));

			if (old_item != null) {
				TextView old_item = (TextView) this.old_item;
				old_item.setTextColor(Color.parseColor("#A4A4A4"));
			}
			if (old_item != null && current.getTag().equals(old_item.getTag())) {

			}
		}

		// 添加一级标题
		@Override
		public List<part> getParts() {
			// The two tabs are fixed. part_sa is the type plus a suffix per tab, and both tabs use
			// the part type news.
			List<part> parts = new ArrayList<part>();
			part p = new part();
			p.part_name = "文章";
			p.part_sa = parttype + "listitemfa";
			p.part_type = "news";
			parts.add(p);
			p = new part();
			p.part_name = "图片";
			p.part_sa = parttype + "listitempicfa";
			p.part_type = "news";
			parts.add(p);
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			// Index 0 gets the article list and any other index the picture list. Each key is the
			// type plus the index, so type x gives x0 and x1.
			return index == 0 ? SinglerListFragment.newInstance(parttype + "0",
					parttype) : PicListFragment.newInstance(parttype + "1",
					parttype);

		}
	}

}
