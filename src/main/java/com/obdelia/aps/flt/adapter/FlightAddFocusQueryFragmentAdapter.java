/*
 * Pager adapter with two pages: the flight-number query at index 0 and the city query at index 1.
 * It keeps the fragment it last built for each page so callers can reach it by index.
 */
package com.obdelia.aps.flt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdelia.aps.flt.fragment.FlightQueryCityFragment;
import com.obdelia.aps.flt.fragment.FlightQueryFlightFragment;

public class FlightAddFocusQueryFragmentAdapter extends FragmentPagerAdapter {
	
	private Context mContext;
	private Fragment[] mFragments = new Fragment[2];

	public FlightAddFocusQueryFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			mFragments[position] = new FlightQueryFlightFragment();
			break;
		case 1:
			mFragments[position] = new FlightQueryCityFragment();
			break;
		}
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
	
	/**
	 * Returns null for an index outside 0–1, or for a page that getItem has not yet built.
	 */
	public Fragment getFragment(int index) {
		if (index < 0 || index >= mFragments.length) {
			return null;
		}
		return mFragments[index];
	}

}
