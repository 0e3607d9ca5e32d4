/*
 * Shows suggestions built from a FlightSuggestDto received as Gson JSON in the SUGGEST_DTO extra:
 * a suggested-flights row, an airline contact row and a train contact row. Each row is hidden when
 * its data is missing, and a click listener is attached only to rows that stay visible. Tapping
 * the flights row passes the DTO on, again as JSON, to FlightSuggestListActivity. Tapping either
 * contact row opens the dialer with that row's value.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.flt.dto.FlightSuggestDto;

import roboguice.inject.InjectView;

public class FlightSuggestActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The extra's value must be the Gson JSON of a FlightSuggestDto.
	 */
	public static final String SUGGEST_DTO = "FlightSuggestActivity.SUGGEST_DTO";
	private Gson mGson;
	private FlightSuggestDto mFlightSuggestDto;
	@InjectView(R.id.flt_suggest_flight)
	private LinearLayout mSuggestFlight;
	@InjectView(R.id.flt_suggest_aircorp)
	private LinearLayout mSuggestAircorp;
	@InjectView(R.id.flt_suggest_train)
	private LinearLayout mSuggestTrain;

	@InjectView(R.id.flt_suggest_aircorp_text)
	private TextView mSuggestAircorpText;
	@InjectView(R.id.flt_suggest_train_text)
	private TextView mSuggestTrainText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		// Gson returns null for a null string, so a missing extra skips the whole block below and
		// no row gets a listener.
		mFlightSuggestDto = mGson.fromJson(
				getIntent().getStringExtra(SUGGEST_DTO),
				FlightSuggestDto.class);
		mTextTitle.setText(R.string.flt_suggest_title);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		setContentView(R.layout.flt_suggest);
		if (mFlightSuggestDto != null) {
			// An empty or absent list hides the row, so FlightSuggestListActivity is only opened
			// with at least one flight.
			if (mFlightSuggestDto.suggestFlightsList == null
					|| mFlightSuggestDto.suggestFlightsList.length == 0) {
				mSuggestFlight.setVisibility(View.GONE);
			} else {
				mSuggestFlight.setOnClickListener(this);
			}

			// Both label2 and value2 are required; the row shows the label on the first line and
			// value2, the number that gets dialled, on the second.
			if (TextUtils.isEmpty(mFlightSuggestDto.label2)
					|| TextUtils.isEmpty(mFlightSuggestDto.value2)) {
				mSuggestAircorp.setVisibility(View.GONE);
			} else {
				mSuggestAircorp.setOnClickListener(this);
				mSuggestAircorpText
				.setText(mFlightSuggestDto.label2
						+ "\n" + mFlightSuggestDto.value2);
			}

			// Same rule for the train row, using label and value.
			if (TextUtils.isEmpty(mFlightSuggestDto.label)
					|| TextUtils.isEmpty(mFlightSuggestDto.value)) {
				mSuggestTrain.setVisibility(View.GONE);
			} else {
				mSuggestTrain.setOnClickListener(this);
				mSuggestTrainText.setText(mFlightSuggestDto.label
						+ "\n" + mFlightSuggestDto.value);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by identity, and only visible rows have this listener.
		if (v == mSuggestFlight) {
			Intent intent = new Intent(getApplicationContext(),
					FlightSuggestListActivity.class);
			intent.putExtra(FlightSuggestListActivity.SUGGEST_DTO,
					mGson.toJson(mFlightSuggestDto));
			startActivity(intent);
		} else if (v == mSuggestAircorp) {
			// ACTION_DIAL only fills in the dialer and does not place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mFlightSuggestDto.value2));
			startActivity(callIntent);
		} else if (v == mSuggestTrain) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mFlightSuggestDto.value));
			startActivity(callIntent);
		}
	}
}
