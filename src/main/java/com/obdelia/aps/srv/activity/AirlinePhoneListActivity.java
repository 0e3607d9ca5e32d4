/*
 * Shows airline phone numbers for one airport, with two tabs that switch between domestic ("D")
 * and international ("I") companies. A tab click updates airlineType and re-runs the request.
 * prepareUrlVariables sends the airport and the type, and onTaskEnd passes a non-empty, error-free
 * list to dealPhoneDetailView, which rebuilds the list. Tapping a row asks for confirmation and
 * then opens the dialer with that number.
 */
package com.obdelia.aps.srv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.srv.dto.AirlineDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class AirlinePhoneListActivity extends ApiActivity<AirlineDto> {

	public static final String AIRPORT_EXTRA = "PhoneListActivity.AIRPORT_EXTRA";

	@InjectView(R.id.tab_phone_domestic)
	private View tabDomestic;

	@InjectView(R.id.tab_phone_international)
	private View tabInternational;

	@InjectView(R.id.srv_phone_type_div)
	private View typeDiv;

	/**
	 * Comes from the launch extra, and is replaced by the saved value when the activity is
	 * recreated.
	 */
	private String curAirport;

	/**
	 * Defaults to "D", matching the domestic tab that onCreate selects. The first request
	 * therefore fetches domestic airlines.
	 */
	private String airlineType = "D";

	public AirlinePhoneListActivity() {
		super(AirlineDto.class);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_phone);
		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		// Saved state takes priority over the intent extra. The "curAirport" key must stay
		// identical to the one written in onSaveInstanceState.
		if (savedInstanceState != null)
			curAirport = savedInstanceState.getString("curAirport");

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.srv_phone_airline);

		tabDomestic.setSelected(true);
		tabInternational.setSelected(false);
		tabDomestic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabDomestic.setSelected(true);
				tabInternational.setSelected(false);
				// The type is set before the request starts, so prepareUrlVariables sends the tab
				// that was just chosen.
				airlineType = "D";
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		});

		tabInternational.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabDomestic.setSelected(false);
				tabInternational.setSelected(true);
				airlineType = "I";
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		});

		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curAirport", curAirport);
	}

	/**
	 * Builds one map per phone, with the keys "name" and "phone" bound to the two row TextViews.
	 * Each call installs a fresh adapter, so the list shows only the latest result. The caller
	 * must pass a non-null array; onTaskEnd guarantees this.
	 */
	public void dealPhoneDetailView(AirlineDto.PhoneInfo[] phones) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < phones.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("name", phones[i].companyName);
			map.put("phone", phones[i].tel);
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.srv_phone_listitem, new String[] { "name", "phone" },
				new int[] { R.id.srv_phone_detail_name,
						R.id.srv_phone_detail_phone });

		ListView list = (ListView) findViewById(R.id.srv_phone_detail_list);
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// The number is read from the tapped row's view, not from the data array. The
				// dialog and the dial intent use whatever text that row displays.
				final TextView phone = (TextView) v
						.findViewById(R.id.srv_phone_detail_phone);

				new AlertDialog.Builder(AirlinePhoneListActivity.this)
						.setMessage(phone.getText()).setCancelable(false)
						.setPositiveButton(getString(R.string.srv_phone_call),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent = new Intent();
										// DIAL only opens the dialer with the number filled in.
										// The user still has to place the call.
										intent.setAction("android.intent.action.DIAL");
										intent.setData(Uri
												.parse("tel:" + phone.getText()));
										startActivity(intent);
									}
								})
						.setNegativeButton(getString(R.string.srv_phone_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Closes the dialog without dialing.
										dialog.cancel();
									}
								}).show();
			}
		});
	}

	/**
	 * Reads an asset line by line and joins the lines with no separators, so "ab\ncd" becomes
	 * "abcd". If opening or reading fails, the stack trace is printed and the text gathered so far
	 * is returned, which is an empty string if the open itself failed.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Both values go into the request URL: the airport from the launch or saved state, and the
		// type from the selected tab.
		urlVariables.put("airport", curAirport);
		urlVariables.put("companyType", airlineType);
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(AirlineDto result) {
		// A null result, a non-empty error or an empty list leaves the current rows untouched.
		// After a failed tab switch, the previous tab's numbers stay on screen.
		if (result != null && TextUtils.isEmpty(result.error)) {
			if (result.list != null && result.list.length > 0) {
				dealPhoneDetailView(result.list);
			}
		}
	}
}
