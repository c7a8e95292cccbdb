/*
 * Image view that shows its drawable fitted and centred. The user can pinch or double-tap to zoom
 * between 1x and 3x of that fit, and drag the zoomed image. All changes go through mMatrix and
 * mScale: zoomTo scales about a focus point, moveBy shifts the image and pulls the edges back, and
 * reset restores the fit when the drawable or size changes. canScrollHorizontally tells a parent
 * ViewPager whether hidden content remains, so paging starts only at an edge.
 */
package com.ellavel.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ellavel.baseview.ImageDetailViewPager;

/**
 * 可缩放拖动的图片
 */
public class GestureImageView extends ImageView {

	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	/** 相对于整图显示的最大倍数和双击放大的倍数 */
	static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

	OnPageChangeCallback mCallback;
	final Matrix mMatrix = new Matrix();
	/**
	 * mScale is the zoom relative to the fitted picture and must stay in step with mMatrix. mLastX
	 * and mLastY hold the previous touch point for drag deltas.
	 */
	float mScale = 1f, mLastX, mLastY;
	GestureDetector mGesture;
	ScaleGestureDetector mScaleGesture;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 returns to the fit; otherwise the image zooms to 2x about the
				// tapped point.
				zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}
		});
		mScaleGesture = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** 翻页由ViewPager完成，翻到的页报告给回调 */
	public void setViewPager(ImageDetailViewPager pager) {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCallback.changeIndex(position);
			}
		});
	}

	public void setOnPageChangeCallback(OnPageChangeCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** 整图居中显示 */
	void reset() {
		mScale = 1f;
		mMatrix.setRectToRect(rect(new Matrix()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	RectF rect(Matrix m) {
		Drawable d = getDrawable();
		RectF r = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		return r;
	}

	void zoomTo(float scale, float x, float y) {
		scale = Math.max(1f, Math.min(scale, MAX_SCALE));
		// Scaling by the ratio of the new scale to the current one keeps mScale equal to the total
		// zoom. For example, going from 1 to 2.5 posts 2.5, and then going to 3 posts 1.2.
		mMatrix.postScale(scale / mScale, scale / mScale, x, y);
		mScale = scale;
		moveBy(0, 0);
	}

	/** 移动图片，边缘不离开视图；比视图小的一边居中 */
	void moveBy(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		RectF r = rect(mMatrix);
		mMatrix.postTranslate(fit(r.left, r.right, getWidth()), fit(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	static float fit(float min, float max, int size) {
		// Examples with a view 100 wide. An image spanning 10..70 fits, so it shifts by
		// (100-70-10)/2=10 and sits centred at 20..80. An image spanning 20..220 shifts by -20 to
		// put its left edge at 0. An image spanning -150..50 shifts by 50 to put its right edge at
		// 100.
		if (max - min <= size)
			return (size - max - min) / 2;
		if (min > 0)
			return -min;
		return max < size ? size - max : 0;
	}

	/** 图片在这个方向还有没露出的部分时为true，这时ViewPager不翻页 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = rect(mMatrix);
		return direction > 0 ? Math.round(r.right) > getWidth() : Math.round(r.left) < 0;
	}

	/** 一指拖动放大的图片，两指缩放；拖到边缘后ViewPager按canScrollHorizontally接过去翻页 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleGesture.onTouchEvent(ev);
		mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// When pointer index 0 lifts, its position is stale, so index 1 is read. This keeps mLastX
		// and mLastY on the finger that stays down.
		int i = action == MotionEvent.ACTION_POINTER_UP && ev.getActionIndex() == 0 ? 1 : 0;
		float x = ev.getX(i), y = ev.getY(i);
		// With a second finger down, the parent is told not to intercept, so a pinch cannot turn
		// into a page swipe.
		if (action == MotionEvent.ACTION_POINTER_DOWN)
			getParent().requestDisallowInterceptTouchEvent(true);
		else if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !mScaleGesture.isInProgress())
			moveBy(x - mLastX, y - mLastY);
		mLastX = x;
		mLastY = y;
		return true;
	}
}
