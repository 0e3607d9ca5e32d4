/*
 * Pager adapter with two pick-screen pages: terminal T1 at index 0 and T2 at index 1. They are for
 * airport PVG when the stored airport preference equals "PVG", and for SHA otherwise. The
 * preference is read on every getItem call, and the last fragment built for each page is kept for
 * getFragment.
 */
package com.obdelia.aps.flt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.flt.fragment.PickScreenFragment;

public class FlightPickScreenFragmentAdapter extends FragmentPagerAdapter {
	private Fragment[] mFragments = new Fragment[2];
	
	public FlightPickScreenFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (MyApplication.getInstance().getMyPrefs().getAirport().equals("PVG")) {
			switch (position) {
			case 0:
				mFragments[position] = new PickScreenFragment("PVG","T1");
				break;
			case 1:
				mFragments[position] = new PickScreenFragment("PVG","T2");
				break;
			}
		}else {
			switch (position) {
			case 0:
				mFragments[position] = new PickScreenFragment("SHA","T1");
				break;
			case 1:
				mFragments[position] = new PickScreenFragment("SHA","T2");
				break;
			}
		}
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
	
	/**
	 * Returns null when the index is outside 0–1 or getItem has not yet built that page.
	 */
	public Fragment getFragment(int index) {
		if (index < 0 || index >= mFragments.length) {
			return null;
		}
		return mFragments[index];
	}
}
