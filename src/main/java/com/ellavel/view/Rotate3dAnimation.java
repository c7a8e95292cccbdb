/*
 * Turns a view about the Y axis from one angle to another while moving it along Z, pivoting on a
 * given point.
 */
package com.ellavel.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转的动画，可同时沿Z轴移动
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees, mToDegrees, mCenterX, mCenterY, mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * t;
		Matrix matrix = trans.getMatrix();
		mCamera.save();
		// With reverse false, the depth falls from depthZ at t=0 to 0 at t=1. With reverse true,
		// it rises from 0 to depthZ.
		mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? t : 1.0f - t));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the pivot to the origin before the camera matrix and back after makes the turn
		// happen about (centerX, centerY) instead of the top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
