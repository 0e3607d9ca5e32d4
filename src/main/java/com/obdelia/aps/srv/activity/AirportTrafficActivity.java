/*
 * Lists ground-traffic services for the PVG or SHA airport, with a two-button selector that
 * switches the airport and reloads. When launched with an airport extra, the screen is fixed to
 * that airport: the bottom tab is hidden and the selector is shown only if ISSHOWAIRPORT_EXTRA is
 * true. Without the extra, PVG is the default. Tapped rows are routed by service-code prefix to
 * the taxi screen, the parking screen or a web page. The terminal is never sent in the request and
 * is only passed on to those screens.
 */
package com.obdelia.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.news.activity.TaxActivity;
import com.obdelia.aps.park.activity.ParkingSituationActivity;
import com.obdelia.aps.srv.adapter.AirportTrafficAdapter;
import com.obdelia.aps.srv.dto.AirportTrafficDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class AirportTrafficActivity extends ApiBottomTabActivity<AirportTrafficDto> implements
		AdapterView.OnItemClickListener {

	public static final String AIRPORT_EXTRA = "AirportTrafficActivity.AIRPORT_EXTRA";
	
	public static final String ISSHOWAIRPORT_EXTRA = "AirportTrafficActivity.ISSHOWAIRPORT_EXTRA";
	
	public static final String TERMINAL_EXTRA = "AirportTrafficActivity.TERMINAL_EXTRA";

	@InjectView(R.id.srv_traffic_pd)
	private View mPVGView;

	@InjectView(R.id.srv_traffic_hq)
	private View mSHAView;

	@InjectView(R.id.srv_traffic_list)
	private ListView mListView;

	@InjectView(R.id.srv_traffic_airport_select)
	private View mAirportSelect;

	private String curAirport;
	
	/**
	 * Taken only from the launch extra, so it may be null when the extra is absent.
	 */
	private String curTerminal;

	AirportTrafficAdapter sAdapter;

	public AirportTrafficActivity() {
		super(AirportTrafficDto.class);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_traffic_list);

		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		curTerminal = getIntent().getStringExtra(TERMINAL_EXTRA);
		// A non-null airport means a caller opened this screen for a specific airport.
		if (curAirport != null) {
			// Defaults to false, which hides the selector.
			boolean isShowAirport = getIntent().getBooleanExtra(ISSHOWAIRPORT_EXTRA, false);
			if (isShowAirport) {
				if ("PVG".equals(curAirport)) {
					mPVGView.setSelected(true);
					mSHAView.setSelected(false);
				} else {
					mPVGView.setSelected(false);
					mSHAView.setSelected(true);
				}
			} else {
				// With the selector hidden, the airport stays fixed to the extra for the whole
				// session.
				mAirportSelect.setVisibility(View.GONE);
			}
			mBottomTab.setVisibility(View.GONE);
			mBtnTopLeft.setVisibility(View.VISIBLE);
		} else {
			mBtnTopLeft.setVisibility(View.INVISIBLE);
			curAirport = "PVG";
			mPVGView.setSelected(true);
			mSHAView.setSelected(false);
		}

		mPVGView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The airport is updated before the request so the reload uses the new code, and
				// the selection highlight is kept in sync with it.
				curAirport = "PVG";
				mPVGView.setSelected(true);
				mSHAView.setSelected(false);
				execute();
			}
		});

		mSHAView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curAirport = "SHA";
				mPVGView.setSelected(false);
				mSHAView.setSelected(true);
				execute();
			}
		});

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.srv_traffic));

		sAdapter = new AirportTrafficAdapter(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		sAdapter.setImageLoader(imageLoader);
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
		PauseOnScrollListener pauseListener = new PauseOnScrollListener(
				imageLoader, false, true);
		mListView.setOnScrollListener(pauseListener);

		// This uses execute rather than a progress dialog. Progress is shown instead by the bar
		// toggled in onTaskBegin and onTaskEnd.
		execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curAirport", curAirport);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		AirportTrafficDto.Traffic item = sAdapter.getItem(position);
		// Routing by serviceCode prefix: "CZC" opens the taxi screen and "TCC" opens the parking
		// screen, both with the current airport and terminal. A null code, or any other code,
		// falls through to the web view.
		if (item.serviceCode != null && item.serviceCode.startsWith("CZC")) {
			Intent intent = new Intent(this, TaxActivity.class);
			intent.putExtra("TaxActivity.AIRPORT_EXTRA", curAirport);
			intent.putExtra("TaxActivity.TERMINAL_EXTRA", curTerminal);
			startActivity(intent);
		} else if (item.serviceCode != null
				&& item.serviceCode.startsWith("TCC")) {
			Intent intent = new Intent(this, ParkingSituationActivity.class);
			intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", curAirport);
			intent.putExtra("ParkingSituationActivity.TERMINAL_EXTRA", curTerminal);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", item.title);
			intent.putExtra("WebViewActivity.URL_EXTRA", item.contentURL);
			startActivity(intent);
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", curAirport);
	}

	@Override
	public void onTaskBegin() {
		// The progress bar shows while the request runs, and onTaskEnd hides it.
		showProgressBar(true);
	}

	@Override
	public void onTaskEnd(AirportTrafficDto result) {
		showProgressBar(false);

		// Clearing first means that a failed, erroneous or empty response leaves the list blank
		// rather than showing the previous airport's rows.
		sAdapter.clear();
		if (result != null && TextUtils.isEmpty(result.error)) {
			if (result.list != null && result.list.length > 0) {
				for (AirportTrafficDto.Traffic item : result.list) {
					sAdapter.add(item);
				}
			}
		}
		sAdapter.notifyDataSetChanged();
	}
}
