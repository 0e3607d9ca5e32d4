/*
 * Requests the situation for the airport and terminal passed as extras. When it arrives, it fills
 * a description, one row per car park with its space counts, and one row per charge. Each
 * container is cleared before filling, so a repeated result replaces the rows instead of adding to
 * them.
 */
package com.obdelia.aps.park.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.park.adapter.ParkChargesAdapter;
import com.obdelia.aps.park.dto.ParkChargesDto;

import java.util.Map;

/**
 * Parking situation of one terminal: free spaces per car park and the charge table.
 */
public class ParkingSituationActivity extends ApiActivity<ParkChargesDto> {

	public static final String AIRPORT_EXTRA = "ParkingSituationActivity.AIRPORT_EXTRA";
	public static final String TERMINAL_EXTRA = "ParkingSituationActivity.TERMINAL_EXTRA";

	private String curAirport;
	private String curTerminal;
	/**
	 * Used only as a row factory for the charges container; it is never attached to a list view.
	 */
	private ParkChargesAdapter mAdapter;

	public ParkingSituationActivity() {
		super(ParkChargesDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_situation);
		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		curTerminal = getIntent().getStringExtra(TERMINAL_EXTRA);
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.park_situation_title);
		mAdapter = new ParkChargesAdapter(this);
		executeWithProgressDialog(R.string.comm_msg_waiting);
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
	public void onTaskEnd(ParkChargesDto result) {
		// On failure, the layout keeps whatever it showed before.
		if (result == null || !TextUtils.isEmpty(result.error)) {
			return;
		}
		((TextView) findViewById(R.id.park_situation_desc)).setText(result.locationDesc);
		LinearLayout capacity = (LinearLayout) findViewById(R.id.park_situation_capacity);
		capacity.removeAllViews();
		if (result.capacityList != null) {
			for (ParkChargesDto.Capacity c : result.capacityList) {
				// Inflated against the container with attachToRoot false, so the row gets the
				// container's layout params; it is then added explicitly.
				View row = getLayoutInflater().inflate(R.layout.park_situation_item, capacity, false);
				((TextView) row.findViewById(R.id.text1)).setText(c.parkName);
				((TextView) row.findViewById(R.id.text2)).setText(c.locationDesc);
				((TextView) row.findViewById(R.id.text3)).setText(getString(R.string.park_situation_spaces,
						c.smallCar, c.smallCarCapacity, c.midCar, c.midCarCapacity, c.bigCar, c.bigCarCapacity));
				capacity.addView(row);
			}
		}
		mAdapter.clear();
		if (result.chargeList != null) {
			for (ParkChargesDto.Charge charge : result.chargeList) {
				mAdapter.add(charge);
			}
		}
		LinearLayout charges = (LinearLayout) findViewById(R.id.park_situation_charges);
		charges.removeAllViews();
		// Each charge row is built by the adapter with no recycled view and added directly, so
		// every row is a real child of the layout rather than a scrolling list item.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			charges.addView(mAdapter.getView(i, null, charges));
		}
		((TextView) findViewById(R.id.park_situation_notice)).setText(result.chargeStandardAndNotice);
	}
}
