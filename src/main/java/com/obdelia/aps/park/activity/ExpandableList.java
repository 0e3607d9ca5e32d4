/*
 * Asks the server for the car-park floors of the airport and terminal named in the intent. It
 * lists the floors as expandable groups, with their areas as children, and returns the picked
 * floor and area to the caller. mFloors keeps the response so the click handlers can map group and
 * child positions back to data.
 */
package com.obdelia.aps.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.park.dto.ParkDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Floor/area list of one terminal's car park. A pick answers result code 2000 with "floor" and "area".
 */
public class ExpandableList extends ApiActivity<ParkDto> {

	/**
	 * Result code set with every pick, in place of RESULT_OK.
	 */
	public static final int RESULT_PICKED = 2000;

	@InjectView(R.id.park_expandable_list)
	private ExpandableListView mListView;

	private String curAirport;
	private String curTerminal;
	private ParkDto.Floor[] mFloors;

	public ExpandableList() {
		super(ParkDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_expandable_list);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.park_pick_location);
		// Both extras go straight into the request's URL variables; a missing one is passed on as
		// null.
		curAirport = getIntent().getStringExtra("curAirport");
		curTerminal = getIntent().getStringExtra("curTerminal");

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ParkDto.Area[] areas = mFloors[groupPosition].areaList;
				// A floor without areas is picked at once with an empty area, and returning true
				// stops the list from expanding it. A floor with areas returns false, so it
				// expands normally.
				if (areas == null || areas.length == 0) {
					pick(mFloors[groupPosition].floor, "");
					return true;
				}
				return false;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child position indexes areaList directly, because the child rows were built
				// from that array in the same order.
				pick(mFloors[groupPosition].floor, mFloors[groupPosition].areaList[childPosition].area);
				return true;
			}
		});
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	private void pick(String floor, String area) {
		setResult(RESULT_PICKED, new Intent().putExtra("floor", floor).putExtra("area", area));
		finish();
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", curAirport);
		urlVariables.put("terminal", curTerminal);
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(ParkDto result) {
		// Any failure leaves mFloors null and the list without an adapter, so no click can reach
		// the handlers.
		if (result == null || !TextUtils.isEmpty(result.error) || result.floorList == null)
			return;
		mFloors = result.floorList;
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (ParkDto.Floor floor : mFloors) {
			Map<String, String> g = new HashMap<String, String>();
			g.put("name", floor.floor);
			groups.add(g);
			List<Map<String, String>> c = new ArrayList<Map<String, String>>();
			if (floor.areaList != null) {
				for (ParkDto.Area area : floor.areaList) {
					Map<String, String> m = new HashMap<String, String>();
					m.put("name", area.area);
					c.add(m);
				}
			}
			// Added even when empty, so children.get(i) always belongs to group i.
			children.add(c);
		}
		// Groups and children share the single "name" key, which is bound to text1 of the stock
		// layouts.
		String[] from = { "name" };
		int[] to = { android.R.id.text1 };
		mListView.setAdapter(new SimpleExpandableListAdapter(this,
				groups, android.R.layout.simple_expandable_list_item_1, from, to,
				children, android.R.layout.simple_list_item_1, from, to));
	}
}
