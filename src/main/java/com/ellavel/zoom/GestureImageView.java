package com.ellavel.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellavel.baseview.ImageDetailViewPager;

/**
 * 可缩放拖动的图片
 */
public class GestureImageView extends ImageView {

	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	ImageDetailViewPager mPager;
	OnPageChangeCallback mCallback;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ImageDetailViewPager pager) {
		mPager = pager;
	}

	public void setOnPageChangeCallback(OnPageChangeCallback callback) {
		mCallback = callback;
	}
}
