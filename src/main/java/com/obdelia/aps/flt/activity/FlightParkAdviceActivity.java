/*
 * Shows parking advice for one flight whose id arrives as a long intent extra. On create it starts
 * a suggestions request keyed by that id, and updateView fills the texts and records the airport.
 * Once the airport is known, a second request loads parking guides for that airport and the
 * terminal extra. showGuideList builds these as inflated rows tagged 100 + index. Tapping a row
 * opens a parking guide screen with a built title and coordinates. The helper row opens the
 * saved-spaces screen, but only after the airport has been filled in.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.park.activity.ParkingGuideActivity;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.park.dto.ParkGuideDto;
import com.obdelia.aps.park.dto.ParkSuggestionsDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

import roboguice.inject.InjectView;

public class FlightParkAdviceActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These extra keys are static but not final, so any code can reassign them.
	 */
	public static String FLIGHT_EXTRA = "FlightParkAdviceActivity.FLIGHT_EXTRA";
	public static String TERMINAL_EXTRA = "FlightParkAdviceActivity.TERMINAL_EXTRA";

	@InjectView(R.id.flt_park_aircorpIcon)
	private ImageView mAircorpIcon;
	@InjectView(R.id.flt_park_flightNo)
	private TextView mFlightNo;
	@InjectView(R.id.flt_park_parking_spot)
	private TextView mParkingSpot;
	@InjectView(R.id.flt_park_garage)
	private TextView mParkGarage;
	@InjectView(R.id.flt_park_helper)
	private LinearLayout mParkHelper;
	@InjectView(R.id.flt_park_container)
	private LinearLayout mContainer;
	@InjectView(R.id.flt_park_ads)
	private View adsView;
	@InjectView(R.id.flt_park_ads_text)
	private TextView adsTextView;
	@InjectView(R.id.flt_park_ads_del)
	private ImageView adsDelBtn;
	@InjectView(R.id.flt_park_guide_list_layout)
	private LinearLayout mParkGuideList;
	
	private ApiAsyncTask<ParkSuggestionsDto> mParkSuggestionsTask;
	private ApiAsyncTask<ParkGuideDto> mParkGuideTask;
	private String mCurAirport;
	/**
	 * Despite the name, holds the long flight id from FLIGHT_EXTRA, or 0 when the extra is absent.
	 */
	private long mStrFlightNo;
	private String mCurTerminal;
	
	/**
	 * Last guide result that had a non-null list; onGuideListClick reads rows by index from it.
	 */
	private ParkGuideDto mParkListDto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flt_park_advice);
		
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.flt_park_garage));
		
		mStrFlightNo = getIntent().getLongExtra(FLIGHT_EXTRA, 0);
		mCurTerminal = getIntent().getStringExtra(TERMINAL_EXTRA);
		mParkHelper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a suggestions reply has supplied the airport.
				if(!TextUtils.isEmpty(mCurAirport))
					startActivity(new Intent(FlightParkAdviceActivity.this, SaveSpacesActivity.class)
						.putExtra("SaveSpacesActivity.AIRPORT_EXTRA", mCurAirport));
			}
		});
		// Shows the waiting message while running. Success goes to updateView, an error text is
		// shown as a message, and a null result is ignored.
		mParkSuggestionsTask = new ApiAsyncTask<ParkSuggestionsDto>(this, new ApiAsyncTask.OnTaskEventListener<ParkSuggestionsDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("flightId", String.valueOf(mStrFlightNo));
			}
			
			@Override
			public void onTaskBegin() {
			}
			
			@Override
			public void onTaskEnd(ParkSuggestionsDto result) {
				if (result != null && TextUtils.isEmpty(result.error)) {
					updateView(result);
				} else if (result != null && !TextUtils.isEmpty(result.error)) {
					showMessage(result.error);
				}
			}
		}, getString(R.string.comm_msg_waiting));
		mParkSuggestionsTask.execute(ParkSuggestionsDto.class);
	}
	
	public void updateView(ParkSuggestionsDto result){
		// Setting the airport here enables both the helper row and the guide request.
		mCurAirport = result.airport;
		adsTextView.setText(result.adviseInfo);
		mFlightNo.setText(result.flightTitle);
		mParkingSpot.setText(result.advisePark);
		mParkGarage.setText(result.adviseArea);
		
		// Guides are requested only with a known airport, while the terminal can still be null
		// when its extra was not passed.
		if(!TextUtils.isEmpty(mCurAirport))
			loadGuideList();
	}
	
	private void loadGuideList(){
		// Cancelling first means only the latest request's result can rebuild the list.
		cancelParkGuideTask();
		mParkGuideTask = new ApiAsyncTask<ParkGuideDto>(this, new ApiAsyncTask.OnTaskEventListener<ParkGuideDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("airport", mCurAirport);
				urlVariables.put("terminal", mCurTerminal);
			}
			
			@Override
			public void onTaskBegin() {
			}
			
			@Override
			public void onTaskEnd(ParkGuideDto result) {
				// A failed reply or one without guides leaves the earlier mParkListDto and rows
				// unchanged.
				if (result != null && TextUtils.isEmpty(result.error) && result.guideList != null) {
					mParkListDto = result;
					showGuideList();
				}
			}
			
		}, null);
		mParkGuideTask.execute(ParkGuideDto.class);
	}
	
	private void cancelParkGuideTask() {
		if (mParkGuideTask != null) {
			mParkGuideTask.cancel();
			mParkGuideTask = null;
		}
	}
	
	private void showGuideList(){
		// Cleared before rebuilding so repeated loads do not stack duplicate rows.
		mParkGuideList.removeAllViews();
		if(mParkListDto.guideList == null || mParkListDto.guideList.length <= 0)
			return;
		LinearLayout listItem = null;
		TextView txtName;
		TextView txtDesc;

		for (int i = 0; i < mParkListDto.guideList.length; i++) {
			listItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.park_guide_list_item, null);
			txtName = (TextView) listItem.findViewById(R.id.park_guide_list_item_name);
			txtDesc = (TextView) listItem.findViewById(R.id.park_guide_list_item_desc);
			txtName.setText(mParkListDto.guideList[i].parkName);
			txtDesc.setText(mParkListDto.guideList[i].parkDescript);
		
			// tag offset identifies the guide item index on click
			listItem.setTag(100 + i);
			// The activity's onClick serves only these rows, since the helper row has its own
			// listener.
			listItem.setOnClickListener(this);
			
			mParkGuideList.addView(listItem);
		}
	}

	@Override
	protected void onDestroy() {
		cancelParkGuideTask();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v){
		// Every view sent here must carry an Integer tag. Tag 102, for example, maps to guide
		// index 2.
		int tag = (Integer)v.getTag();
		onGuideListClick(tag);
	}
	
	private void onGuideListClick(int tag){
		if(mParkListDto.guideList == null || mParkListDto.guideList.length <= 0)
			return;
		// Joins airport name, terminal and park name with no separator. Null parts appear as the
		// text "null".
		String title = new StringBuilder(String.valueOf(mParkListDto.guideList[tag - 100].airportName)).append(mParkListDto.guideList[tag - 100].terminal).append(mParkListDto.guideList[tag - 100].parkName).toString();
		// The latitude is passed as X_POINT and the longitude as Y_POINT, both as strings.
		String x = mParkListDto.guideList[tag - 100].parkLatitude;
		String y = mParkListDto.guideList[tag - 100].parkLongitude;
		
		startActivity(new Intent(this, ParkingGuideActivity.class)
			.putExtra(ParkingGuideActivity.TITLE_EXTRA, title)
			.putExtra(ParkingGuideActivity.X_POINT, x)
			.putExtra(ParkingGuideActivity.Y_POINT, y));
	}

}
