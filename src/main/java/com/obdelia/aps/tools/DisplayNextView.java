/*
 * Animation listener that, when an animation ends, swaps which of the host activity's two airport
 * layouts is visible, according to the order code given at construction. The swap is posted to the
 * layout being hidden rather than run inside the end callback, and it also clears that layout's
 * animation. For the two inverse orders the activity must be a HomePvgAndShaActivity, since both
 * paths cast to it. Clockwise orders do nothing.
 */
package com.obdelia.aps.tools;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.obdelia.aps.main.activity.HomePvgAndShaActivity;

public class DisplayNextView implements Animation.AnimationListener {

	Activity activity;
	int order;
	RotationHelper rotateHelper;
	Object obj;

	public DisplayNextView(Activity activity, int order) {
		this.activity = activity;
		this.order = order;
	}

	public void onAnimationEnd(Animation animation) {
		doSomethingOnEnd(order);
	}

	public void doSomethingOnEnd(int order) {
		switch (order) {
		// Posting defers the swap until the end callback has returned.
		case Constants.KEY_FIRST_INVERSE:
			((HomePvgAndShaActivity) activity).mShaLayout
					.post(new SwapViews());
			break;
		case Constants.KEY_SECOND_INVERSE:
			((HomePvgAndShaActivity) activity).mPvgLayout
					.post(new SwapViews());
			break;
		case Constants.KEY_FIRST_CLOCKWISE:
			break;
		case Constants.KEY_SECOND_CLOCKWISE:
			break;
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	private final class SwapViews implements Runnable {

		@Override
		public void run() {
			switch (order) {
			case Constants.KEY_FIRST_INVERSE:
				((HomePvgAndShaActivity) activity).mPvgLayout.setVisibility(View.VISIBLE);
				((HomePvgAndShaActivity) activity).mShaLayout.setVisibility(View.GONE);
				((HomePvgAndShaActivity) activity).mShaLayout.clearAnimation();
				break;
			case Constants.KEY_SECOND_INVERSE:
				((HomePvgAndShaActivity) activity).mShaLayout.setVisibility(View.VISIBLE);
				((HomePvgAndShaActivity) activity).mPvgLayout.setVisibility(View.GONE);
				((HomePvgAndShaActivity) activity).mPvgLayout.clearAnimation();
				break;
			case Constants.KEY_FIRST_CLOCKWISE:
				break;
			case Constants.KEY_SECOND_CLOCKWISE:
				break;
			}
		}
	}
}
