/*
 * ViewPager that feeds every touch to a GestureDetector without consuming it. It reports taps,
 * double taps, long presses and flings past either end to an OnViewListener. AraticleFragment uses
 * Taps directly when there is no pager.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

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

	/** 把单击、双击、长按交给listener */
	public static class Taps extends GestureDetector.SimpleOnGestureListener {
		final OnViewListener l;

		public Taps(OnViewListener listener) {
			l = listener;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The true result matters only to the detector; the event still reaches the pager.
			l.onSingleTapConfirmed();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			l.onDoubleTap();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			l.onLongPress();
		}
	}

	OnViewListener mListener;
	GestureDetector mDetector;

	public ImageDetailViewPager(Context context) {
		super(context);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewListener(OnViewListener listener) {
		mListener = listener;
		// Each call replaces the detector, so only the latest listener receives events.
		mDetector = new GestureDetector(getContext(), new Taps(listener) {
			// 第一页再向右滑、最后一页再向左滑
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Mostly vertical flings are ignored, and horizontal ones matter only on the first
				// or last page. Example: vx 1200 and vy 300 on page 0 calls onLeftOption(true).
				if (getAdapter() == null || Math.abs(vx) <= Math.abs(vy))
					return false;
				if (vx > 0 && getCurrentItem() == 0)
					l.onLeftOption(true);
				else if (vx < 0 && getCurrentItem() == getAdapter().getCount() - 1)
					l.onRightOption(true);
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event first, and the pager still gets every event.
		if (mDetector != null)
			mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
