/*
 * Lists the Floor entries it was built with as rows of a ListView. Tapping a row opens
 * SelectMapActivityNew with the row's coordinates and name and this fragment's floor name, and
 * then closes the activities tracked by the application and the host activity. The list is filled
 * once, in onActivityCreated, from the array handed to the constructor.
 */
package com.obdelia.aps.map.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.map.activity.SelectMapActivityNew;
import com.obdelia.aps.map.adapter.MapDetailAdapter;
import com.obdelia.aps.map.dto.MapDetailDto.Floor;

import roboguice.inject.InjectView;

public  class MapDetailFirstFragment extends MyFragment implements AdapterView.OnItemClickListener {
	
	private String mFloorName;

	private MapDetailAdapter sAdapter;

	private Floor[] mFloorList;

	public MapDetailFirstFragment(Floor[] floorList,String floorName) {
		mFloorName = floorName;
		mFloorList = floorList;
		System.out.println("创建了一个fragment");

	}

	/**
	 * This form leaves mFloorList null, so onActivityCreated adds no rows and the list stays
	 * empty.
	 */
	public MapDetailFirstFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_comm_list, container, false);
	}

    /**
     * Injected once the view exists. It must be set before onActivityCreated attaches the adapter.
     */
    @InjectView(R.id.map_list)
    private ListView mListView;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sAdapter = new MapDetailAdapter(getActivity());
		
		 // A null or empty array just yields an adapter with no rows.
		 if (mFloorList != null && mFloorList.length>0) {
				for(int i=0;i<mFloorList.length;i++){
					sAdapter.add(mFloorList[i]);
			        System.out.println("这是一条数据");
				}
			}
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Float.parseFloat throws on a null or non-numeric x or y. Such a row would therefore
		// crash before the intent is sent.
		Floor floor = sAdapter.getItem(position);

		Intent intent = new Intent(getActivity(), SelectMapActivityNew.class);
		intent.putExtra("poiX", Float.parseFloat(floor.x));
		intent.putExtra("poiY", Float.parseFloat(floor.y));
		intent.putExtra("poiName", floor.name);
		// Every row sends the same floor name, the one given to the constructor, and not a per-row
		// value.
		intent.putExtra("poiFloor", mFloorName);
		startActivity(intent);

		// The new activity is started before the tracked activities and this one are finished.
		MyApplication.getInstance().finishAll();
		
		getActivity().finish();
	}
	
	
	
}
