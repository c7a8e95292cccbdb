/*
 * Shows a paged list of Listitem rows on top of LoadMoreListFragment, drawing each row and
 * starting an activity when one is tapped. Two fields, the row layout and the string resource
 * naming the Intent action, decide both. Subclasses set them in their constructors, and initType
 * may replace them for the "wangqi" type. Rows are greyed when readitem marks them read. Lists
 * whose type starts with FAV_TAG get a long press that removes the favourite from both the adapter
 * and listitemfa.
 */
package com.ellavel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;

import java.io.Serializable;

/**
 * 文章列表：点击打开文章，往期(wangqi)点击打开那一期，收藏列表长按删除
 */
public class SinglerListFragment extends LoadMoreListFragment<Listitem> {
	/** 一行的布局和点击后打开的页面 */
	int item_layout = R.layout.listitem_singlerlist;
	/**
	 * Subclass constructors assign these after the field initializers, and newInstance calls
	 * initType after construction, so the wangqi override in initType wins over any subclass
	 * choice.
	 */
	int action = R.string.animarticleactivity;

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SinglerListFragment tf = new SinglerListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void initType(String oldtype, String parttype) {
		super.initType(oldtype, parttype);
		if ("wangqi".equals(oldtype)) {
			item_layout = R.layout.listitem_fm;
			action = R.string.activity_wangqiinfo;
		}
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(item_layout, null);
		TextView title = (TextView) view.findViewById(R.id.listitem_title);
		title.setText(item.title);
		// Read state is queried from readitem on every bind; only the text "true" in the read
		// column greys the title, and favourite lists always show black.
		title.setTextColor(getResources().getColor(
				"true".equals(DBHelper.getDBHelper().select("readitem", "read", "n_mark=?", new String[] { item.n_mark }))
						&& !mOldtype.startsWith("FAV_TAG") ? R.color.readed : R.color.black));
		((TextView) view.findViewById(R.id.listitem_des)).setText(item.des);
		((TextView) view.findViewById(R.id.listitem_date)).setText(item.u_date);
		ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon);
		// Icons of 10 characters or fewer are treated as absent and the image view is hidden;
		// otherwise the path is appended to Urls.main.
		if (item.icon != null && item.icon.length() > 10) {
			icon.setVisibility(View.VISIBLE);
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, icon);
		} else {
			icon.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent = new Intent(getString(action));
		intent.putExtra("item", item);
		// Only the article screen gets the whole list and an index; the position is shifted by the
		// header count, so position 3 with one header view becomes index 2 in datas.
		if (action == R.string.animarticleactivity) {
			intent.putExtra("items", (Serializable) mlistAdapter.datas);
			intent.putExtra("position", position - mListview.getHeaderViewsCount());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
		return true;
	}

	@Override
	public void addListener() {
		super.addListener();
		// Non-favourite lists keep only the base listeners.
		if (!mOldtype.startsWith("FAV_TAG"))
			return;
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Listitem li = (Listitem) parent.getItemAtPosition(position);
				new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// remove uses Listitem.equals, which for a non-ad row matches only
								// this same object, so exactly that row leaves the list; the
								// database row is then deleted by n_mark.
								mlistAdapter.datas.remove(li);
								mlistAdapter.notifyDataSetChanged();
								DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { li.n_mark });
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
	}
}
