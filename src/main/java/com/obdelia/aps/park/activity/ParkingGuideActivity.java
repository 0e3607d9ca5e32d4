/*
 * Shows a parking lot's name and coordinates from the intent and, on tap, hands the point to an
 * installed map app as a geo: URI.
 */
package com.obdelia.aps.park.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;

import roboguice.inject.InjectView;

/**
 * One parking lot: its name and position, with navigation to it.
 */
public class ParkingGuideActivity extends BaseActivity {
	public static final String TITLE_EXTRA = "ParkingGuideActivity.TITLE_EXTRA";
	public static final String X_POINT = "ParkingGuideActivity.X_POINT";
	public static final String Y_POINT = "ParkingGuideActivity.Y_POINT";

	@InjectView(R.id.park_parking_guide_name)
	private TextView mName;
	@InjectView(R.id.park_parking_guide_point)
	private TextView mPoint;
	@InjectView(R.id.park_parking_guide_navigate)
	private TextView mNavigate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra(TITLE_EXTRA);
		// X_POINT and Y_POINT are read as strings and used unchanged in both the label text and
		// the URI.
		final String x = getIntent().getStringExtra(X_POINT);
		final String y = getIntent().getStringExtra(Y_POINT);
		mTextTitle.setText(R.string.park_parking_guide_title);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		setContentView(R.layout.park_parking_guide);

		mName.setText(title);
		mPoint.setText(getString(R.string.park_parking_guide_point, x, y));
		mNavigate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The point is both the map centre and a labelled query; for x "1.5", y "2.5" and
				// title "P 1" the URI is geo:1.5,2.5?q=1.5,2.5(P%201), with the title encoded by
				// Uri.encode.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + x + "," + y + "?q=" + x + "," + y + "(" + Uri.encode(title) + ")"));
				// resolveActivity returns null when no app handles the intent, and a message is
				// shown in place of startActivity.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					showMessage(R.string.park_parking_guide_no_map);
				}
			}
		});
	}
}
