/*
 * Builds a tabbed page for one part type whose tabs come from the local database, on the same
 * SecondScrollView base as the other tab pages. The type comes from newInstance or the saved
 * state. getParts reads the tab rows, the inner view styles each tab, and initFragment picks the
 * page class from each tab's fragment info string. The view is created once and reused across view
 * re-creation, and onFinishInflate is called by hand after the first view.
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
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.wb.R;
import com.ellavel.wb.WeiboFragment;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class PartFragment extends Fragment {
	FavoritSecondView main_view;
	String parttype;
	private static final String KEY_CONTENT = "PartFragment:parttype";
	LinearLayout containers;
	boolean inflated = false;

	public static PartFragment newInstance(String type) {
		PartFragment tf = new PartFragment();
		tf.init(type);
		return tf;
	}

	public void init(String type) {
		this.parttype = type;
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
		// On the first call the view and its wrapper are built. Later calls take the kept view out
		// of the old wrapper, because a view can have only one parent, and hand old_item to
		// changeFragment before adding the view to a new wrapper.
		if (main_view == null) {
			main_view = new FavoritSecondView(getActivity());
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}

			main_view.changeFragment(main_view.old_item);
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);// main_view重用的时候要先将其从之前的视图结构中移除
		}

		return containers;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The view is created in code, so the framework never calls onFinishInflate; the flag
		// limits this manual call to the first view.
		if (!inflated) {
			main_view.onFinishInflate();
			inflated = true;
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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

		/*
		 * 加载title
		 */
		@Override
		public void addLayout() {
			// The content area fills the space below the view with id second_layout, and the tab
			// row and its moving row share the params object hl2.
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

		// 添加一级目录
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

			// Side padding is the stored screen width times 35/480, so a 480 px width gives 35 px
			// and a 720 px width gives 52 px, with 15 px on top.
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
			// Colours the selected label and sets the one kept in old_item back to the other
			// colour.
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
			List<part> parts = new ArrayList<part>();
			try {
				// Reads up to 100 rows of part_list whose part_type equals the type, which is
				// inserted into the where clause as text. On any failure the stack trace is
				// printed and the tab list is empty.
				parts = DBHelper.getDBHelper().select("part_list", part.class,
						"part_type='" + parttype + "'", 0, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			System.out.println(index + " " + fragmentinfo + " " + parttype);
			// fragmentinfo is checked in order: listwp, weibo, listyzbb, teibian and xiutai each
			// map to their own class, and weibo gets fixed arguments instead of the info and type.
			// Any other value gets the plain SinglerListFragment.
			return "listwp".equals(fragmentinfo) ? SinglerListFragment_wpwx
					.newInstance(fragmentinfo, parttype) : "weibo"
					.equals(fragmentinfo) ? WeiboFragment.newInstance(
					"1000000001", "weibo")
					: "listyzbb".equals(fragmentinfo) ? SinglerListFragment_yzwf
							.newInstance(fragmentinfo, parttype) : "teibian"
							.equals(fragmentinfo) ? SinglerListFragment_tb
							.newInstance(fragmentinfo, parttype) : "xiutai"
							.equals(fragmentinfo) ? PicListFragment.newInstance(
							fragmentinfo, parttype) : SinglerListFragment
							.newInstance(fragmentinfo, parttype);

		}
	}

}
