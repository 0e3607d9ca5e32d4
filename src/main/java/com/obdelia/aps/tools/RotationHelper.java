/*
 * applyFirstRotation builds a Rotate3dAnimation about the view's centre, keeps the final angle,
 * and attaches a DisplayNextView listener carrying the activity and order given at construction.
 */
package com.obdelia.aps.tools;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical centre line (a card flip); when the turn ends, DisplayNextView
 * swaps in the other airport's layout for the given order.
 */
public class RotationHelper {

	/**
	 * Length of one turn in milliseconds.
	 */
	private static final long DURATION = 500;

	Activity activity;
	int order;

	public RotationHelper(Activity activity, int order) {
		this.activity = activity;
		this.order = order;
	}

	public void applyFirstRotation(View view, float fromDegrees, float toDegrees) {
		// The pivot comes from the view's current size, so the view must already be laid out; an
		// unmeasured view turns about its left edge.
		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees,
				view.getWidth() / 2.0f, view.getHeight() / 2.0f);
		rotation.setDuration(DURATION);
		// fillAfter holds the view at toDegrees after the animation ends instead of letting it
		// snap back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(activity, order));
		view.startAnimation(rotation);
	}

	private static class Rotate3dAnimation extends Animation {
		private final float mFrom, mTo, mCenterX, mCenterY;
		private Camera mCamera;

		Rotate3dAnimation(float from, float to, float centerX, float centerY) {
			mFrom = from;
			mTo = to;
			mCenterX = centerX;
			mCenterY = centerY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			mCamera.save();
			// The angle moves linearly with interpolated time; from 0 to 90 at 0.5 gives 45
			// degrees.
			mCamera.rotateY(mFrom + (mTo - mFrom) * interpolatedTime);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			// Moving the centre to the origin before the camera's rotation, and back after it,
			// makes the turn happen about the view's centre rather than its top-left corner.
			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}
