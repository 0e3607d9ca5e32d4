/*
 * Each time the fragment resumes, it finds the activity's tracker ImageView and moves it by
 * setting its left and top margins to Utils.TRACKER_X and Utils.TRACKER_Y; the cast requires the
 * view's parent to be a FrameLayout.
 */
package com.obdelia.aps.comm.widget;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdelia.aps.R;
import com.obdelia.aps.utils.Utils;

import roboguice.fragment.RoboFragment;

public class MyFragment extends RoboFragment {
	private ImageView mTrackerImage;

	@Override
	public void onResume() {
		super.onResume();

		mTrackerImage = (ImageView) getActivity().findViewById(R.id.tracker);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTrackerImage
				.getLayoutParams();
		layoutParams.leftMargin = Utils.TRACKER_X;
		layoutParams.topMargin = Utils.TRACKER_Y;

		mTrackerImage.setLayoutParams(layoutParams);
	}
}
