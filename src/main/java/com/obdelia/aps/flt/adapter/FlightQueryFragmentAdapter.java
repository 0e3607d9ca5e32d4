/*
 * Pager adapter with four pages: flight-number query, city query, hot lines, and a T1 pick screen
 * for PVG, or for SHA when the airport preference is anything else. The current fragment of each
 * page is recorded so getFragment can return it by index.
 */
package com.obdelia.aps.flt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.flt.fragment.FlightQueryCityFragment;
import com.obdelia.aps.flt.fragment.FlightQueryFlightFragment;
import com.obdelia.aps.flt.fragment.HotLinesFragment;
import com.obdelia.aps.flt.fragment.PickScreenFragment;

public class FlightQueryFragmentAdapter extends FragmentPagerAdapter {
	private Fragment[] mFragments = new Fragment[4];

	public FlightQueryFragmentAdapter(FragmentManager fm) {
		super(fm);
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
		case 2:
			mFragments[position] = new HotLinesFragment();
			break;
		case 3:
			if (MyApplication.getInstance().getMyPrefs().getAirport().equals("PVG")) {
				mFragments[position] = new PickScreenFragment("PVG","T1");
				break;
			}
			else {
				mFragments[position] = new PickScreenFragment("SHA","T1");
				break;
			}
		}
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments[position] = fragment;
		return fragment;
	}
	
	public Fragment getFragment(int index) {
		if (index < 0 || index >= mFragments.length) {
			return null;
		}
		return mFragments[index];
	}

}
