/*
 * Builds at most three pager pages from a flight list held by another adapter. getCount caps that
 * list's size at three. getItem gives each page's fragment a bundle holding its position and the
 * capped list serialized to JSON by Gson, so every page receives all the shown flights, not only
 * its own.
 */
package com.obdelia.aps.user.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.obdelia.aps.flt.adapter.FlightMyFocusAdapter;
import com.obdelia.aps.flt.dto.FlightMyFocusDto;

public class newFltFragmentAdapter extends FragmentStatePagerAdapter {

	private FlightMyFocusAdapter flightMyFocusAdapter;

	public newFltFragmentAdapter(FragmentManager supportFragmentManager, FlightMyFocusAdapter mAdapter) {
		super(supportFragmentManager);
		this.flightMyFocusAdapter = mAdapter;
	}

	@Override
	public Fragment getItem(int position) {
		Gson gson = new Gson();
		Bundle bundle = new Bundle();
		bundle.putInt("NewsFragment.EXTRA_POS", position);
		FlightMyFocusDto dto = new FlightMyFocusDto();
		// The array is sized by getCount, so with five flights it holds the first three and every
		// page gets indexes 0 to 2.
		dto.focusList = new FlightMyFocusDto.Flight[getCount()];
		for (int i = 0; i < dto.focusList.length; i++) {
			dto.focusList[i] = flightMyFocusAdapter.getItem(i);
		}
		bundle.putString("NewsFragment.EXTRA_ch", gson.toJson(dto));
		bundle.putInt("NewsFragment.EXTRA_number", position);
		Fragment fragment = new NowFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		// at most three pages are shown
		if (flightMyFocusAdapter != null && flightMyFocusAdapter.getCount() > 0) {
			if (flightMyFocusAdapter.getCount() <= 3) {
				return flightMyFocusAdapter.getCount();
			} else {
				return 3;
			}
		} else {
			return 0;
		}
	}
}
