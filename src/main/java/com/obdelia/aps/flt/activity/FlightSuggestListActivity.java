/*
 * Lists the suggested flights carried in a FlightSuggestDto passed as Gson JSON, with a header
 * showing the first flight's date and its weekday. Tapping a row starts an ApiAsyncTask that
 * fetches the flight detail, with the flight's id as the flightId URL variable. A result with no
 * error opens FlightDetailActivity with the detail as JSON; otherwise the error text is shown.
 * mDetailTask holds at most one request, and the running one is cancelled on a new tap and in
 * onDestroy.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.flt.adapter.FlightSuggestListAdapter;
import com.obdelia.aps.flt.dto.FlightDetailDto;
import com.obdelia.aps.flt.dto.FlightSuggestDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;

import java.util.Calendar;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 推荐航班列表
 */
public class FlightSuggestListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Filled by FlightSuggestActivity with the DTO's JSON.
	 */
	public static final String SUGGEST_DTO = "FlightSuggestListActivity.SUGGEST_DTO";
	private Gson mGson;
	private FlightSuggestDto mFlightSuggestDto;
	@InjectView(R.id.list)
	private ListView mListView;
	@InjectView(R.id.flightDate)
	private TextView mTextFlightDate;
	@InjectView(R.id.text_week)
	private TextView mTextWeek;
	private FlightSuggestListAdapter mAdapter;
	private ApiAsyncTask<FlightDetailDto> mDetailTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		mFlightSuggestDto = mGson.fromJson(
				getIntent().getStringExtra(SUGGEST_DTO),
				FlightSuggestDto.class);
		mTextTitle.setText(R.string.flt_suggest_flight);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		setContentView(R.layout.flt_suggest_list);

		// Precondition: the extra is present and the list has at least one flight whose flightDate
		// has three dash-separated numeric parts, year, month and day. The header uses only the
		// first flight's date.
		String flightDate = mFlightSuggestDto.suggestFlightsList[0].flightDate;
		String[] date = flightDate.split("-");
		mTextFlightDate.setText(flightDate);

		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so a month part of 3 becomes Calendar value 2. Only the
		// day of the week is read, so the time of day left from getInstance does not matter.
		calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
				Integer.parseInt(date[2]));
		mTextWeek.setText(DateUtils.getWeekNameRes(calendar));

		mAdapter = new FlightSuggestListAdapter(this);
		// Rows appear in the DTO's list order.
		for (FlightSuggestDto.Flight flight : mFlightSuggestDto.suggestFlightsList) {
			mAdapter.add(flight);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDetailTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FlightSuggestDto.Flight flight = (FlightSuggestDto.Flight) mAdapter
				.getItem(position);
		final long flightId = flight.flightId;
		doDetailTask(flightId);
	}
	
	/**
	 * Any earlier request is cancelled first, so a quick second tap replaces the pending one in
	 * mDetailTask. The waiting text is passed to the task along with the listener.
	 */
	private void doDetailTask(final long flightId) {
		cancelDetailTask();
		mDetailTask = new ApiAsyncTask<FlightDetailDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightDetailDto>() {
					@Override
					public void onTaskBegin() {

					}

					@Override
					public void onTaskEnd(FlightDetailDto result) {
						// A non-null result with an empty error opens the detail, a non-empty
						// error is shown as a message, and a null result shows nothing.
						if (result != null && TextUtils.isEmpty(result.error)) {
							showFlightDetail(result);
						} else if (result != null) {
							showMessage(result.error);
						}
					}

					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						urlVariables.put("flightId", String.valueOf(flightId));
					}
				}, getString(R.string.flt_query_waiting));
		// The result type is passed as the task argument.
		mDetailTask
				.execute(new Class[] { FlightDetailDto.class });
	}

	/**
	 * Can be called when no task exists, and clearing the field keeps it from being cancelled
	 * twice.
	 */
	private void cancelDetailTask() {
		if (mDetailTask != null) {
			mDetailTask.cancel();
			mDetailTask = null;
		}
	}

	private void showFlightDetail(FlightDetailDto dto) {
		Intent intent = new Intent(this, FlightDetailActivity.class);
		// The detail is serialized again with Gson and passed under this literal key.
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA",
				new Gson().toJson(dto));
		startActivity(intent);
	}
}
