/*
 * Pager adapter for three fixed pages that remembers the fragment at each position, so getFragment
 * can hand the live page to the screen.
 */
package com.obdelia.aps.flt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obdelia.aps.flt.fragment.FlightQueryCityFragment;
import com.obdelia.aps.flt.fragment.FlightQueryFlightFragment;
import com.obdelia.aps.flt.fragment.FlightQueryTransferFragment;

/**
 * The transfer screen's three pages: transfer query, by flight and by city.
 */
public class FlightTransferFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Filled both by getItem and by instantiateItem; a slot stays null until its page has been
	 * instantiated.
	 */
	private Fragment[] mFragments = new Fragment[3];

	public FlightTransferFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			// FragmentPagerAdapter calls getItem only when the manager has no fragment for the
			// position yet.
			mFragments[position] = new FlightQueryTransferFragment();
			break;
		case 1:
			mFragments[position] = new FlightQueryFlightFragment();
			break;
		case 2:
			mFragments[position] = new FlightQueryCityFragment();
			break;
		}
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After a restore the manager hands back the existing fragment without calling getItem;
		// storing it here keeps getFragment pointing at the page actually shown.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments[position] = fragment;
		return fragment;
	}

	public Fragment getFragment(int index) {
		// Returns null for out-of-range indices, and also for pages not created yet.
		if (index < 0 || index >= mFragments.length) {
			return null;
		}
		return mFragments[index];
	}
}
