/*
 * Shows one carousel image, loaded by URL from the fragment arguments, and passes a tap on it to
 * the hosting activity along with the page position it was given. The arguments must carry both
 * EXTRA_IMAGE and EXTRA_POS. Only HomeActivity and HomePvgAndShaActivity hosts react to a tap; any
 * other host ignores it.
 */
package com.obdelia.aps.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.HomePvgAndShaActivity;

/** 首页活动轮播的一页 */
public class NewsFragment extends Fragment {
	public static final String EXTRA_POS = "NewsFragment.EXTRA_POS";
	public static final String EXTRA_IMAGE = "NewsFragment.EXTRA_IMAGE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to its
		// container itself.
		ImageView image = (ImageView) inflater.inflate(R.layout.main_home_news_item, container, false);
		ImageLoader.getInstance().displayImage(getArguments().getString(EXTRA_IMAGE), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getArguments().getInt(EXTRA_POS);
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).onActivitiesClick(position);
				} else if (getActivity() instanceof HomePvgAndShaActivity) {
					((HomePvgAndShaActivity) getActivity()).onActivitiesClick(position);
				}
			}
		});
		return image;
	}
}
