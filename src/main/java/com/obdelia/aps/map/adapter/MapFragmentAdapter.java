/*
 * Pages one MapDetailFirstFragment per MapDetail, each built from that entry's floorList and name.
 * The fragment built most recently for each position is kept, so callers can reach it with
 * getFragment.
 */
package com.obdelia.aps.map.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdelia.aps.map.dto.MapDetailDto;
import com.obdelia.aps.map.fragment.MapDetailFirstFragment;

public class MapFragmentAdapter extends FragmentPagerAdapter {
    private MapDetailDto.MapDetail[] mDetailList;
    private Fragment[] mFragments;
    private int number;

    public MapFragmentAdapter(FragmentManager fm, MapDetailDto.MapDetail[] list) {
        super(fm);
        mDetailList = list;
        // The page count is fixed here from the array length, and a null array throws at this
        // line.
        number = mDetailList.length;
        mFragments = new Fragment[number];

        System.out.println("创建了一个FragmentAdapter");
    }

    @Override
    public Fragment getItem(int i) {
        // Each call creates a new fragment and overwrites the one stored for that position.
        mFragments[i] = new MapDetailFirstFragment(mDetailList[i].floorList, mDetailList[i].name);
        return mFragments[i];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    public Fragment getFragment(int index) {
        // Returns null for an index out of range, or for a position getItem has not built yet.
        return (index < 0 || index >= mFragments.length) ? null : mFragments[index];
    }
}
