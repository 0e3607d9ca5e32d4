/*
 * Shows the news summary for one airport and terminal, which default to PVG and T1 and are kept
 * across recreation in the saved state bundle. On creation it renders the last successful result
 * cached in the activity preferences, then calls the inherited execute with the current selection
 * as URL variables. A successful result is rendered and replaces the cache. execute(airport,
 * terminal) switches the selection and refreshes the summary.
 */
package com.obdelia.aps.news.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.fragment.ApiFragment;
import com.obdelia.aps.mnt.activity.MntDetailActivity;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.activity.TaxActivity;
import com.obdelia.aps.news.dto.NewsDto;
import com.obdelia.aps.park.activity.ParkingSituationActivity;

import java.util.Map;

public class NewsFragment extends ApiFragment<NewsDto> {

	/**
	 * Preference key under which the last successful NewsDto is kept as JSON.
	 */
	private static final String PREFS_ACTIVITIES_DTO = "NewsFragment.PREFS_ACTIVITIES_DTO";
	private String airport = "PVG";
	private String terminal = "T1";
	/**
	 * Stays null until a cached or fetched result has been rendered, which keeps the taxi button
	 * inactive until then.
	 */
	private NewsDto newsDto;
	private SharedPreferences mPrefs;

	public NewsFragment() {
		super(NewsDto.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_index_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			airport = savedInstanceState.getString("airport");
			terminal = savedInstanceState.getString("terminal");
		}

		getView().findViewById(R.id.news_tax).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The taxi screen needs taxiInfo from a rendered result, so taps before the first
				// render do nothing.
				if (newsDto != null) {
					Intent intent = new Intent(getActivity(), TaxActivity.class);
					intent.putExtra("TaxActivity.TAXIINFO_EXTRA", newsDto.taxiInfo);
					intent.putExtra("TaxActivity.AIRPORT_EXTRA", airport);
					intent.putExtra("TaxActivity.TERMINAL_EXTRA", terminal);
					startActivity(intent);
				}
			}
		});

		getView().findViewById(R.id.news_parking).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ParkingSituationActivity.class);
				intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", airport);
				intent.putExtra("ParkingSituationActivity.TERMINAL_EXTRA", terminal);
				startActivity(intent);
			}
		});
		// Screenshot starts disabled to match the default PVG and T1 selection, for which
		// execute(airport, terminal) also disables it.
		getView().findViewById(R.id.news_screenshot).setEnabled(false);
		getView().findViewById(R.id.news_screenshot_ico).setEnabled(false);
		getView().findViewById(R.id.news_screenshot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MntDetailActivity.class);
				intent.putExtra("MntDetailActivity.TITLE_EXTRA", getString(R.string.mnt_screenshot));
				intent.putExtra("MntDetailActivity.AIRPORT_EXTRA", airport);
				intent.putExtra("MntDetailActivity.TERMINAL_EXTRA", terminal);
				intent.putExtra("MntDetailActivity.TYPE_EXTRA", "TAXI");
				intent.putExtra("MntDetailActivity.VALUE_EXTRA", "11111");
				startActivity(intent);
			}
		});

		getView().findViewById(R.id.news_activity).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewsActiviesActivity.class);
				intent.putExtra("NewsActiviesActivity.AIRPORT_EXTRA", airport);
				intent.putExtra("NewsActiviesActivity.TYPE_EXTRA", "COMMON");
				startActivity(intent);
			}
		});

		mPrefs = getActivity().getPreferences(0);
		// This local shadows the field; rend stores the shown result in the field itself.
		NewsDto newsDto = loadNewsDto();
		if (newsDto != null) {
			rend(newsDto);
		}

		execute();
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", airport);
		urlVariables.put("terminal", terminal);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("airport", airport);
		outState.putString("terminal", terminal);
	}

	@Override
	public void onTaskBegin() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressBar(true);
		}
	}

	@Override
	public void onTaskEnd(NewsDto result) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressBar(false);
		}

		// Only a non-null result with an empty error is shown and cached, so a failed refresh
		// leaves the earlier data both on screen and in preferences; commit writes synchronously.
		if (result != null && TextUtils.isEmpty(result.error)) {
			rend(result);
			Gson gson = new Gson();
			mPrefs.edit().putString(PREFS_ACTIVITIES_DTO, gson.toJson(result)).commit();
		}
	}

	/**
	 * Fills the summary views from a result and records it as newsDto; the fragment view must
	 * already exist.
	 */
	private void rend(NewsDto result) {
		newsDto = result;
		TextView news_airport_terminal = (TextView) getView().findViewById(R.id.news_airport_terminal);
		TextView news_date = (TextView) getView().findViewById(R.id.news_date);
		TextView news_weather = (TextView) getView().findViewById(R.id.news_weather);
		TextView news_flight_delay = (TextView) getView().findViewById(R.id.news_flight_delay);
		TextView news_level = (TextView) getView().findViewById(R.id.news_level);
		ImageView news_weather_ico = (ImageView) getView().findViewById(R.id.news_weather_ico);
		ImageLoader.getInstance().displayImage(result.weatherUrl, news_weather_ico);
		
		// The label is the first two characters of the airport name resource followed by the
		// terminal, for example those two characters plus T2 when terminal is T2. Any airport
		// other than PVG uses the SHA resource.
		if ("PVG".equals(airport)) {
			news_airport_terminal.setText(getString(R.string.comm_pvg_t1).substring(0, 2) + terminal);
		} else {
			news_airport_terminal.setText(getString(R.string.comm_sha_t1).substring(0, 2) + terminal);
		}
		news_date.setText(result.time);
		news_weather.setText(result.temperature + "℃  " + result.condition);
		news_flight_delay.setText(getString(R.string.news_delay) + result.delayFlightCount + getString(R.string.news_jia));
		
		news_level.setText(result.security);
	}

	/**
	 * Returns null when nothing is cached or the stored JSON fails to parse, so a corrupt entry
	 * only skips the early render.
	 */
	private NewsDto loadNewsDto() {
		NewsDto dto = null;
		String qtasString = mPrefs.getString(PREFS_ACTIVITIES_DTO, null);
		try {
			if (qtasString != null) {
				Gson gson = new Gson();
				dto = gson.fromJson(qtasString, NewsDto.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
	}

	/**
	 * The view must already exist. Screenshot is enabled for every pair except T1 at PVG or SHA:
	 * PVG with T2 enables it, while SHA with T1 disables it.
	 */
	public void execute(String airport, String terminal) {
		this.airport = airport;
		this.terminal = terminal;
		execute();

		View screenshot = getView().findViewById(R.id.news_screenshot);
		ImageView screenshot_ico = (ImageView) getView().findViewById(R.id.news_screenshot_ico);
		if ("PVG".equals(airport) && "T1".equals(terminal)) {
			screenshot.setEnabled(false);
			screenshot_ico.setEnabled(false);
		} else if ("SHA".equals(airport) && "T1".equals(terminal)) {
			screenshot.setEnabled(false);
			screenshot_ico.setEnabled(false);
		} else {
			screenshot.setEnabled(true);
			screenshot_ico.setEnabled(true);
		}
	}

}
