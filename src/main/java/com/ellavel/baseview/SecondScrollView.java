package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellavel.entity.part;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目标签栏和内容区
 */
public class SecondScrollView extends RelativeLayout {
	public View content, secondscroll;
	public LinearLayout second_items, second_move_items;
	public View old_item;
	boolean hasAnimation, canScroll;

	public SecondScrollView(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setsecond_HasAnimation(boolean has) {
		hasAnimation = has;
	}

	public void setsecond_Canscroll(boolean can) {
		canScroll = can;
	}

	public void addLayout() {
	}

	public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	public View getItem(int index, part info) {
		return null;
	}

	public View getItem_move(int index, part info) {
		return null;
	}

	public void changeStyle(View current) {
	}

	public List<part> getParts() {
		return new ArrayList<part>();
	}

	public Fragment initFragment(int index, String fragmentinfo) {
		return null;
	}

	public void changeFragment(View item) {
	}
}
