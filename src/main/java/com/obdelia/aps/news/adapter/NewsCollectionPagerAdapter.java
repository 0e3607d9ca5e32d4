/*
 * Supplies one ActivitiesFragment page per entry of the ActivitiesDto given to setDto, passing
 * that entry to its page as JSON along with the airport code. setDto must be called before the
 * pager asks for a count or an item, because both read dto directly.
 */
package com.obdelia.aps.news.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.obdelia.aps.news.dto.ActivitiesDto;
import com.obdelia.aps.news.fragment.ActivitiesFragment;

public class NewsCollectionPagerAdapter extends FragmentStatePagerAdapter {

	private ActivitiesDto dto;

	public void setDto(ActivitiesDto dto) {
		this.dto = dto;
	}

	public NewsCollectionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = new ActivitiesFragment();
		Bundle args = new Bundle();
		Gson gson = new Gson();
		// Page numbers stored under ARG_OBJECT are 1-based, so index 0 is stored as 1.
		args.putInt(ActivitiesFragment.ARG_OBJECT, i + 1);
		args.putString(ActivitiesFragment.DTO_EXTRA, gson.toJson(dto.activityList[i]));
		args.putString(ActivitiesFragment.AIRPORT_EXTRA, dto.airport);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return dto.activityList.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "OBJECT " + (position + 1);
	}

}
