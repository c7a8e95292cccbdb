package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 报告点击和边缘滑动的ViewPager
 */
public class ImageDetailViewPager extends ViewPager {

	public interface OnViewListener {
		void onDoubleTap();

		void onSingleTapConfirmed();

		void onLongPress();

		void onLeftOption(boolean isLeft);

		void onRightOption(boolean isRight);
	}

	OnViewListener mListener;

	public ImageDetailViewPager(Context context) {
		super(context);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewListener(OnViewListener listener) {
		mListener = listener;
	}
}
