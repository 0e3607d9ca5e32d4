/*
 * State pager adapter that creates one NewsFragment per entry of the DTO's activityList, passing
 * it only its position and icon URL through the arguments.
 */
package com.obdelia.aps.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdelia.aps.main.fragment.NewsFragment;
import com.obdelia.aps.news.dto.ActivitiesDto;

public class NewsFragmentAdapter extends FragmentStatePagerAdapter {

	private ActivitiesDto mDto;

	public NewsFragmentAdapter(FragmentManager fm, ActivitiesDto dto) {
		super(fm);
		mDto = dto;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt(NewsFragment.EXTRA_POS, position);
		// Only the position and the icon are passed; any other data is reached through the
		// position.
		bundle.putString(NewsFragment.EXTRA_IMAGE, mDto.activityList[position].icon);
		Fragment fragment = new NewsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		// A null DTO or a null list gives zero pages, so getItem is never called in those cases.
		return mDto == null || mDto.activityList == null ? 0 : mDto.activityList.length;
	}
}
