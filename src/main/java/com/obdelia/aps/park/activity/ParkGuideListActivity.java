/*
 * Builds one clickable row for each guide entry in the static mParkListDto, which must be set
 * before this screen starts, and opens the parking guide for the tapped entry. Each row's tag
 * holds its array index, so the single onClick can find the entry.
 */
package com.obdelia.aps.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.park.dto.ParkGuideDto;

import roboguice.inject.InjectView;

/**
 * 停车指南列表：SaveSpacesActivity 通过 mParkListDto 传入数据，点击一项打开 ParkingGuideActivity。
 */
public class ParkGuideListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared static state read in both onCreate and onClick; replacing it while this screen is
	 * open changes which entry a tap resolves to.
	 */
	public static ParkGuideDto mParkListDto;

	@InjectView(R.id.park_guide_list_layout)
	private LinearLayout mParkGuideList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_guide_list);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.park_guide_list_title);
		if (mParkListDto == null || mParkListDto.guideList == null)
			return;
		for (int i = 0; i < mParkListDto.guideList.length; i++) {
			LinearLayout listItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.park_guide_list_item, null);
			((TextView) listItem.findViewById(R.id.park_guide_list_item_name)).setText(mParkListDto.guideList[i].parkName);
			((TextView) listItem.findViewById(R.id.park_guide_list_item_desc)).setText(mParkListDto.guideList[i].parkDescript);
			listItem.setTag(i);
			listItem.setOnClickListener(this);
			mParkGuideList.addView(listItem);
		}
	}

	@Override
	public void onClick(View v) {
		ParkGuideDto.GuideList guide = mParkListDto.guideList[(Integer) v.getTag()];
		// The title is the plain concatenation of airport, terminal and park name; latitude is
		// sent as X_POINT and longitude as Y_POINT.
		startActivity(new Intent(this, ParkingGuideActivity.class)
				.putExtra(ParkingGuideActivity.TITLE_EXTRA, guide.airportName + guide.terminal + guide.parkName)
				.putExtra(ParkingGuideActivity.X_POINT, guide.parkLatitude)
				.putExtra(ParkingGuideActivity.Y_POINT, guide.parkLongitude));
	}
}
