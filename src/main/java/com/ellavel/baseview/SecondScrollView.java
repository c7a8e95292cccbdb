/*
 * When inflated, builds a tab strip and a content frame in code. Each part from getParts gets a
 * tab from getItem and, in a second row laid over it, an indicator from getItem_move, both of the
 * same width. Subclasses provide the parts, these views, the selected style and each tab's
 * fragment by overriding methods whose defaults return null or an empty list. Clicking a tab calls
 * changeFragment, which moves the indicator, may slide it and scroll the strip, and detaches the
 * old fragment while attaching or creating the new one.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.entity.part;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目标签栏（可横向滚动，标签下有移动的指示条）和显示所选栏目fragment的内容区。
 * 栏目的fragment以 part_sa + "#" + 序号 为tag加入一次，以后切换时隐藏和重新显示。
 */
public class SecondScrollView extends RelativeLayout {
	public View content, secondscroll;
	public LinearLayout second_items, second_move_items;
	/**
	 * The selected tab; null until the first selection.
	 */
	public View old_item;
	boolean hasAnimation, canScroll;
	/**
	 * The fragment shown in content. It is detached, not removed, when another tab is picked, so
	 * the same instance can be attached again.
	 */
	Fragment current;

	public SecondScrollView(Context context) {
		super(context);
	}

	/** 建立标签栏和内容区，显示第一个栏目 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		content = new FrameLayout(getContext());
		// A generated id lets the FragmentManager add fragments to this frame. It also lets
		// changeFragment tell this frame apart from an older one.
		content.setId(View.generateViewId());
		second_items = new LinearLayout(getContext());
		second_move_items = new LinearLayout(getContext());
		RelativeLayout bar = new RelativeLayout(getContext());
		// Both rows start at the same corner of one RelativeLayout, so indicator i lies over tab
		// i.
		bar.addView(second_items);
		bar.addView(second_move_items);
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.addView(bar);
		scroll.setId(R.id.second_layout);
		// 标签栏定高，内容区占其余部分（标签布局是FILL_PARENT，不定高会占满整个页面）
		scroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (44 * getResources().getDisplayMetrics().density)));
		secondscroll = scroll;
		addLayout();
		List<part> parts = getParts();
		// At most five tabs share the stored screen width. Example: 1080 px with 8 parts gives 216
		// px each and a strip that scrolls; with 3 parts each tab gets 360. Math.max keeps the
		// divisor at 1 when there are no parts.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) / Math.max(1, Math.min(parts.size(), 5));
		for (int i = 0; i < parts.size(); i++) {
			part p = parts.get(i);
			View item = getItem(i, p);
			// Also becomes the fragment tag. The index keeps it unique when two parts share a
			// part_sa.
			item.setTag(p.part_sa + "#" + i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeFragment(v);
				}
			});
			second_items.addView(item, getInit_Secondlayoutparam(w, LinearLayout.LayoutParams.MATCH_PARENT));
			View move = getItem_move(i, p);
			move.setVisibility(View.INVISIBLE);
			second_move_items.addView(move, getInit_Secondlayoutparam(w, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		if (parts.size() > 0)
			changeFragment(second_items.getChildAt(0));
	}

	public void setsecond_HasAnimation(boolean has) {
		hasAnimation = has;
	}

	public void setsecond_Canscroll(boolean can) {
		canScroll = can;
	}

	/** 把content和secondscroll放到界面上 */
	public void addLayout() {
		addView(secondscroll);
		addView(content);
	}

	public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	/** 第index个标签 */
	public View getItem(int index, part info) {
		return null;
	}

	/** 第index个标签下的指示条 */
	public View getItem_move(int index, part info) {
		return null;
	}

	/** 标签被选中时的样式 */
	public void changeStyle(View current) {
	}

	public List<part> getParts() {
		return new ArrayList<part>();
	}

	public Fragment initFragment(int index, String fragmentinfo) {
		return null;
	}

	/** 显示标签item对应的栏目；重复点击当前标签不做处理 */
	public void changeFragment(View item) {
		if (item == null || item == old_item)
			return;
		int index = second_items.indexOfChild(item);
		changeStyle(item);
		View move = second_move_items.getChildAt(index);
		if (old_item != null) {
			// The old indicator is found by the old tab's index, because both rows share
			// positions.
			View oldMove = second_move_items.getChildAt(second_items.indexOfChild(old_item));
			oldMove.setVisibility(View.INVISIBLE);
			if (hasAnimation) {
				// The slide starts at the old indicator's offset from the new one and ends at
				// zero. Example: old left 0 and new left 432 animate from -432 to 0 over 200 ms.
				TranslateAnimation slide = new TranslateAnimation(oldMove.getLeft() - move.getLeft(), 0, 0, 0);
				slide.setDuration(200);
				move.startAnimation(slide);
			}
		}
		move.setVisibility(View.VISIBLE);
		if (canScroll)
			((HorizontalScrollView) secondscroll).smoothScrollTo(Math.max(0, item.getLeft() - item.getWidth()), 0);
		FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		String tag = String.valueOf(item.getTag());
		FragmentTransaction ft = fm.beginTransaction();
		// A detached fragment stays in the manager under its tag, so a later click can reattach
		// it.
		if (current != null)
			ft.detach(current);
		current = fm.findFragmentByTag(tag);
		// 页面重建后系统恢复的栏目还在旧的内容区里：去掉，重新加入
		if (current != null && current.getId() != content.getId()) {
			ft.remove(current);
			current = null;
		}
		if (current != null) {
			ft.attach(current);
		} else {
			// The info passed on is the part_sa part of the tag, everything before the last "#".
			// Example: "news#2" gives "news".
			current = initFragment(index, tag.substring(0, tag.lastIndexOf('#')));
			ft.add(content.getId(), current, tag);
		}
		ft.commit();
		old_item = item;
	}
}
