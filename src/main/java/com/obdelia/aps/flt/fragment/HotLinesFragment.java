/*
 * Shows a paged, pull-to-refresh list of hot flight lines whose page requests go through the
 * ApiFragment base; this class supplies the parameters in prepareUrlVariables and handles the
 * response in onTaskEnd. A first page cached in the activity's preferences fills the list at once,
 * and a fresh page-1 request follows. mStartIndex is the page to request: refresh resets it to 1,
 * load-more advances it, and a failed later page rolls it back. Tapping a line runs a separate
 * ApiAsyncTask for today's flights between its airports and opens FlightListActivity when any
 * exist. A date-selection broadcast updates mSelectedCalendar, which supplies the weekday text
 * passed to that list.
 */
package com.obdelia.aps.flt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.DateSelectActivity;
import com.obdelia.aps.comm.fragment.ApiFragment;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.adapter.HotLineAdapter;
import com.obdelia.aps.flt.dto.FlightsByCityDto;
import com.obdelia.aps.flt.dto.HotLinesDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

/**
 * List of hot flight lines
 * 
 */
public class HotLinesFragment extends ApiFragment<HotLinesDto> implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Preferences key for the JSON of the most recent page-1 response.
	 */
	private final static String PREFS_HOT_LINES = "HotLinesFragment.PREFS_HOT_LINES";
	@InjectView(R.id.list)
	private XListView mListView;
	private HotLineAdapter mAdapter;
	private SharedPreferences mPrefs;
	private Gson mGson;
	/**
	 * Reset to the current time before each use, so a fragment kept open across midnight still
	 * sends the current date.
	 */
	private Calendar mToday = Calendar.getInstance();
	private Calendar mSelectedCalendar = Calendar.getInstance();
	private ApiAsyncTask<FlightsByCityDto> mSearchTask;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * One-based page number sent as "startIndex".
	 */
	private int mStartIndex;
	
	public HotLinesFragment() {
		super(HotLinesDto.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flt_hot_lines, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getPreferences is scoped to the hosting activity, so the cache is shared only with code
		// using that same activity's preferences.
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		mGson = new Gson();
		
		updateDateInfo(mToday);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter already limits delivery to this action, so the check is a second
				// guard on the same condition.
				if(DateSelectActivity.ACTION_SELECTED_DATE.equals(intent.getAction())){
					Calendar selectedCalendar = (Calendar) intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
					mSelectedCalendar = selectedCalendar;
					updateDateInfo(selectedCalendar);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DateSelectActivity.ACTION_SELECTED_DATE);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
		
		mAdapter = new HotLineAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// Shows the cached page before the network responds; loadHotLines returns null when
		// nothing is stored, and fillAdapter then does nothing.
		fillAdapter(loadHotLines());
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Going back to page 1 makes the next response clear the adapter before adding
				// rows.
				mStartIndex = 1;
				executeWithProgressDialog(getString(R.string.flt_query_waiting));
			}
			
			@Override
			public void onLoadMore() {
				// Skipping while a request runs keeps repeated load-more events from advancing the
				// page more than once per load.
				if(!isExecuting()){
					mStartIndex ++;
					executeWithProgressDialog(getString(R.string.flt_query_waiting));
				}
			}
		});
		mListView.setPullLoadEnable(true);
		
		mStartIndex = 1;
		executeWithProgressDialog(getString(R.string.flt_query_waiting));
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask();
	}

	@Override
	public void onClick(View v) {
	}

	private void updateDateInfo(Calendar c){
	}
	private String getDateText(Calendar c){
		return DateUtils.formatDate(c.getTime());
	}
	/**
	 * Compares formatted dates rather than times, so any moment of the current day counts as
	 * today; any other day gets its weekday name.
	 */
	private String getWeekText(Calendar c) {
		return getDateText(mToday).equals(getDateText(c)) ? getString(R.string.comm_today) : getString(DateUtils.getWeekNameRes(c));
	}
	
	public void doSearch(final HotLinesDto.HotLine hotLine) {
		if(getActivity() instanceof BaseActivity){
			final BaseActivity baseActivity = (BaseActivity)getActivity();
			cancelSearchTask();
			// This search always uses the current day, not the date chosen through the broadcast.
			mToday.setTime(new Date());
			final String flightDate = DateUtils.formatDate(mToday.getTime());
			mSearchTask = new ApiAsyncTask<>(getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsByCityDto>() {
				@Override
				public void prepareUrlVariables(Map<String, String> urlVariables) {
					urlVariables.put("oriAirport", hotLine.oriAirport);
					urlVariables.put("desAirport", hotLine.desAirport);
					urlVariables.put("flightDate", flightDate);
					urlVariables.put("startIndex", "");
					urlVariables.put("airport",  MyApplication.getInstance().getMyPrefs().getAirport());
				}
				@Override
				public void onTaskBegin() {
				}
				@Override
				public void onTaskEnd(FlightsByCityDto result) {
					if(result != null && TextUtils.isEmpty(result.error)){
						// A zero count shows a "no result" message, a positive count opens the
						// list, and a negative count does nothing.
						if(result.totalCount == 0){
							baseActivity.showMessage(R.string.flt_query_no_result);
						} else if(result.totalCount > 0){
							showFlightList(result, hotLine);
						}
					} else if(result != null && !TextUtils.isEmpty(result.error)){
						baseActivity.showMessage(result.error);
					}
				}
			}, getString(R.string.flt_query_waiting));
			mSearchTask.execute(FlightsByCityDto.class);
		}
	}
	
	private void cancelSearchTask() {
		if(mSearchTask != null){
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}
	
	private void showFlightList(FlightsByCityDto result, HotLinesDto.HotLine hotLine) {
		mToday.setTime(new Date());
		String flightDate = DateUtils.formatDate(mToday.getTime());
		String flightWeek = getWeekText(mSelectedCalendar);
		Intent intent = new Intent(getActivity(), FlightListActivity.class);
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
		intent.putExtra("FlightListActivity.ORI_AITPORT_CODE_EXTRA", hotLine.oriAirport);
		intent.putExtra("FlightListActivity.DEST_AIRPORT_CODE_EXTRA", hotLine.desAirport);
		intent.putExtra("FlightListActivity.ORI_AIRPORT_NAME_EXTRA", hotLine.oriAirportName);
		intent.putExtra("FlightListActivity.DEST_AIRPORT_NAME_EXTRA", hotLine.desAirportName);
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
		// The flag is passed as the string "true", not as a boolean extra.
		intent.putExtra("FlightListActivity.HOT_LINE", "true");
		startActivity(intent);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		mToday.setTime(new Date());
		String flightDate = DateUtils.formatDate(mToday.getTime());
		urlVariables.put("flightDate", flightDate);
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
		urlVariables.put("airport",  MyApplication.getInstance().getMyPrefs().getAirport());
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(HotLinesDto result) {
		// The response is only cached when it is page 1, so the stored list is always a first
		// page.
		if(result != null && TextUtils.isEmpty(result.error)){
			fillAdapter(result);
			if(result.startIndex <= 1){
				saveFlightMyFocus(result);
			}
		} else if (mStartIndex > 1) {
			mStartIndex--;
		}
		// Stops both the refresh and load-more indicators on success and failure alike.
		onLoad();
	}
	
	private void fillAdapter(HotLinesDto hotLines) {
		if(hotLines != null){
			// Uses the page number from the response, not mStartIndex: page 1 replaces the rows
			// and later pages append.
			if(hotLines.startIndex <= 1){
				mAdapter.clear();
			}
			if(hotLines.hotLinesList != null){
				for (HotLinesDto.HotLine line : hotLines.hotLinesList) {
					mAdapter.add(line);
				}
			}
			mListView.setPageCount(hotLines.pageCount);
			// Tells the list which page comes next; a response for page 2 sets it to 3.
			mListView.setNextPage(hotLines.startIndex + 1);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private HotLinesDto loadHotLines() {
		String json = mPrefs.getString(PREFS_HOT_LINES, null);
		if(!TextUtils.isEmpty(json)){
			try{
				// A parse failure is logged and falls through to null, so a corrupt cache only
				// leaves the list empty until the network fills it.
				return mGson.fromJson(json, HotLinesDto.class);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	private void saveFlightMyFocus(HotLinesDto hotLines) {
		if(hotLines != null){
			String json = mGson.toJson(hotLines);
			// commit writes synchronously on the calling thread.
			mPrefs.edit().putString(PREFS_HOT_LINES, json).commit();
		}
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if(position > 0){
			// Shifts past the header row; position 1 maps to adapter item 0.
			doSearch(mAdapter.getItem(position - 1));
		}
	}
	
}
