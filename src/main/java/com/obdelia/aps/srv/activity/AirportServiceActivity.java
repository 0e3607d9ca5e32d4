/*
 * Lists the general services of one airport, which is chosen by the launch extra. A loaded result
 * fills AirportServiceAdapter, whose images load through the shared ImageLoader, and tapping a row
 * opens either the phone list or a web page for that service. The request runs once, from
 * onCreate, with the airport as its only URL variable.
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
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.srv.adapter.AirportServiceAdapter;
import com.obdelia.aps.srv.dto.AirportServiceDto;

import java.util.Map;

public class AirportServiceActivity extends ApiActivity<AirportServiceDto>
		implements AdapterView.OnItemClickListener {

	public static final String AIRPORT_EXTRA = "AirportServiceActivity.AIRPORT_EXTRA";

	/**
	 * The "PVG" default is overwritten in onCreate by the launch extra.
	 */
	private String curAirport = "PVG";

	ListView mListView;

	AirportServiceAdapter sAdapter;

	public AirportServiceActivity() {
		super(AirportServiceDto.class);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, which is why this comes
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		setContentView(R.layout.srv_comm_list);

		mListView = (ListView) findViewById(R.id.srv_list);

		// The caller must supply this extra, because equals is called on it right below.
		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);

		// Any airport other than "PVG" gets the other title prefix.
		if (curAirport.equals("PVG")) {
			mTextTitle.setText(getString(R.string.news_name_pd)
					+ getString(R.string.srv_common));
		} else {
			mTextTitle.setText(getString(R.string.news_name_hq)
					+ getString(R.string.srv_common));
		}

		sAdapter = new AirportServiceAdapter(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		sAdapter.setImageLoader(imageLoader);
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
		// With pauseOnScroll false and pauseOnFling true, image loading is paused only while the
		// list flings.
		PauseOnScrollListener pauseListener = new PauseOnScrollListener(
				imageLoader, false, true);
		mListView.setOnScrollListener(pauseListener);

		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curAirport", curAirport);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		AirportServiceDto.Service item = sAdapter.getItem(position);
		// The phone entry is recognised by comparing the row title with a localized string, so the
		// server title must match that resource exactly. The airport travels under a literal extra
		// key.
		if (item.title.equals(getString(R.string.srv_phone_common))) {
			Intent intent = new Intent(this, PhoneListActivity.class);
			intent.putExtra("PhoneListActivity.AIRPORT_EXTRA", curAirport);
			startActivity(intent);
		} else {
			// Every other service opens in the web view, using its title and content URL.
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
	}

	@Override
	public void onTaskEnd(AirportServiceDto result) {
		// The list is cleared before anything is checked, so a failed or empty response leaves it
		// empty rather than showing stale rows.
		sAdapter.clear();
		if (result != null && TextUtils.isEmpty(result.error)) {
			if (result.list != null && result.list.length > 0) {
				for (AirportServiceDto.Service item : result.list) {
					sAdapter.add(item);
				}
			}
		}
		sAdapter.notifyDataSetChanged();
	}
}
