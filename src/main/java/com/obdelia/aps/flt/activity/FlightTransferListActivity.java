/*
 * Shows the legs of a transfer itinerary passed in as JSON and, when a leg is tapped, fetches that
 * flight's details and opens the detail screen with them. A separate link opens airport traffic
 * info chosen from the first leg's destination. One detail request is tracked at a time, and it is
 * cancelled when the activity is destroyed.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.flt.adapter.FlightTransferListAdapter;
import com.obdelia.aps.flt.dto.FlightDetailDto;
import com.obdelia.aps.flt.dto.FlightsTransferDto;
import com.obdelia.aps.srv.activity.AirportTrafficActivity;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

import roboguice.inject.InjectView;

public class FlightTransferListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key whose value is a FlightsTransferDto serialized by Gson; onCreate needs it
	 * and reads transFlightList from it.
	 */
	public static final String FILGHT_TRANSFER_EXTRA = "FlightTransferListActivity.FILGHT_TRANSFER_EXTRA";
	private FlightsTransferDto mFlightsTransferDto;
	
	@InjectView(R.id.list)
	private ListView mListView;
	@InjectView(R.id.srv_traffic)
	private LinearLayout mSrvTraffic;
	
	private FlightTransferListAdapter mAdapter;
	private ApiAsyncTask<FlightDetailDto> mDetailTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 从Bundler取出FlightTransferDto
		mFlightsTransferDto = (new Gson()).fromJson(getIntent().getStringExtra(
				FILGHT_TRANSFER_EXTRA), FlightsTransferDto.class);
		
		mTextTitle.setText(R.string.flt_query_by_transfer);
		// 隐藏右上角按钮
		mBtnTopRight.setVisibility(View.INVISIBLE);

		setContentView(R.layout.flt_list4);

		mAdapter = new FlightTransferListAdapter(this);
		// Legs are added in array order, so list position i is transFlightList[i].
		for (FlightsTransferDto.Flight item : mFlightsTransferDto.transFlightList) {
			mAdapter.add(item);
		}

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		mSrvTraffic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AirportTrafficActivity.class);
				// Airport code depends on the first leg's destination city: SHA when the name
				// equals this literal, PVG for any other value.
				intent.putExtra("AirportTrafficActivity.AIRPORT_EXTRA", mFlightsTransferDto.transFlightList[0].desCity.equals("上海虹桥")?"SHA":"PVG");
				intent.putExtra("AirportTrafficActivity.ISSHOWAIRPORT_EXTRA", true);
				startActivity(intent);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an outstanding detail request started by this activity.
		cancelDetailTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FlightsTransferDto.Flight flight = (FlightsTransferDto.Flight) mAdapter.getItem(position);
		
		doDetailTask(flight.flightId);
		
	}
	
	private void doDetailTask(final long flightId) {
		// Cancels any earlier request before starting a new one, so only the latest is kept in
		// mDetailTask.
		cancelDetailTask();
		mDetailTask = new ApiAsyncTask<FlightDetailDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightDetailDto>() {

					@Override
					public void prepareUrlVariables(Map<String, String> uriVariables) {
						// Fills the flightId variable of the request URL with the tapped leg's id.
						uriVariables.put("flightId", String.valueOf(flightId));
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightDetailDto result) {
						// A null result shows nothing; an empty error opens the detail screen; any
						// other error text is shown as a message.
						if (result != null && TextUtils.isEmpty(result.error)) {
							showFlightDetail(result);
						} else if (result != null
								&& !TextUtils.isEmpty(result.error)) {
							showMessage(result.error);
						}
					}
				}, getString(R.string.flt_query_waiting));
		mDetailTask.execute(FlightDetailDto.class);
	}

	private void cancelDetailTask() {
		if (mDetailTask != null) {
			mDetailTask.cancel();
			mDetailTask = null;
		}
	}

	private void showFlightDetail(FlightDetailDto result) {
		Intent intent = new Intent(this, FlightDetailActivity.class);
		FlightDetailDto data = result;

		// 将获取的数据保持到Bundle里传递给明细信息页面
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", new Gson().toJson(data));

		// 启动Activity
		this.startActivity(intent);

	}

}
