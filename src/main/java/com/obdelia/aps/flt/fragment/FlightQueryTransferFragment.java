/*
 * Collects two flight numbers and two dates for a connecting-flight query, sends them through
 * ApiAsyncTask, and opens FlightTransferListActivity with the result. Dates are chosen in
 * DateSelectActivity, and the chosen Calendar comes back as a local broadcast. mSelectDate records
 * which of the two date fields that reply belongs to. A swipeable history panel backed by
 * HistoryManager stores "first-second" flight pairs, and picking one fills both inputs and hides
 * the panel. While the panel is open, paging in a hosting FlightQueryActivity is turned off, and
 * onHistoryClose lets that activity ask the fragment to close the panel.
 */
package com.obdelia.aps.flt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.DateSelectActivity;
import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
import com.obdelia.aps.flt.activity.FlightTransferListActivity;
import com.obdelia.aps.flt.adapter.FlightQueryHistoryAdapter;
import com.obdelia.aps.flt.dto.FlightsTransferDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.HistoryManager;

import java.util.Calendar;
import java.util.Map;

import roboguice.inject.InjectView;

public class FlightQueryTransferFragment extends MyFragment implements FlightQueryHistoryAdapter.OnHistoryDeleteListener, View.OnClickListener, FlightQueryActivity.OnHistoryCloseListener {
	
	@InjectView(R.id.edit_flight_num1)
	private EditText mEditFlight1;
	
	@InjectView(R.id.edit_flight_num2)
	private EditText mEditFlight2;
	
	@InjectView(R.id.linear_date1)
	private LinearLayout mLinearDate1;
	
	@InjectView(R.id.linear_date2)
	private LinearLayout mLinearDate2;
	
	@InjectView(R.id.text_date_mmdd1)
	private TextView mTextDateMMDD1;
	
	@InjectView(R.id.text_date_yyyy1)
	private TextView mTextDateYYYY1;
	
	@InjectView(R.id.text_date_mmdd2)
	private TextView mTextDateMMDD2;
	
	@InjectView(R.id.text_date_yyyy2)
	private TextView mTextDateYYYY2;
	
	@InjectView(R.id.search_btn)
	private Button mSearchBtn;
	
	@InjectView(R.id.history_btn_open)
	private TextView mHistoryBtnOpen;
	
	@InjectView(R.id.history_btn_close)
	private TextView mHistoryBtnClose;
	
	@InjectView(R.id.history_panel)
	private LinearLayout mHistoryPanel;
	
	@InjectView(R.id.history_list)
	private SwipeListView mHistoryList;
	
	/**
	 * Used only to fill both date displays when the view is first set up.
	 */
	private Calendar mToday = Calendar.getInstance();
	/**
	 * The broadcast receiver replaces this with the Calendar it receives, and doSearch formats it
	 * as the first leg's date.
	 */
	private Calendar mSelectedCalendar1 = Calendar.getInstance();
	private Calendar mSelectedCalendar2 = Calendar.getInstance();
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	
	private HistoryManager mHistoryManager;
	private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter;
	private ApiAsyncTask<FlightsTransferDto> mSearchTask;
	/**
	 * 0 means no date picker has been opened, 1 means the first field and 2 means the second;
	 * while it is 0, the receiver ignores broadcasts. It is never reset, so a later broadcast
	 * updates whichever field was picked last.
	 */
	private int mSelectDate = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flt_query_transfer, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both selected calendars also start at the current time, so the displayed dates match the
		// values doSearch would send before any date is picked.
		updateDateInfo1(mToday);
		updateDateInfo2(mToday);
		
		mLinearDate1.setOnClickListener(this);
		mLinearDate2.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mHistoryBtnOpen.setOnClickListener(this);
		mHistoryBtnClose.setOnClickListener(this);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads the result under the same literal key that onClick uses to pass the
				// current date out.
				Calendar selectedCalendar = (Calendar) intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
				if(mSelectDate == 1){
					mSelectedCalendar1 = selectedCalendar;
					updateDateInfo1(selectedCalendar);
				} else if(mSelectDate == 2){
					mSelectedCalendar2 = selectedCalendar;
					updateDateInfo2(selectedCalendar);
				}
			}
		};
		// Registered here and unregistered in onDestroyView, so the receiver lives only as long as
		// the fragment's view.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(DateSelectActivity.ACTION_SELECTED_DATE));
		
		mHistoryManager = new HistoryManager(getActivity(), FlightQueryTransferFragment.class, 5);
		mFlightQueryHistoryAdapter = new FlightQueryHistoryAdapter(getActivity(), mHistoryManager, this);
		mHistoryList.setAdapter(mFlightQueryHistoryAdapter);
		
		mHistoryList.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// The position indexes straight into HistoryManager's list, so the adapter must
				// show histories in that same order; a tap on either the front or the back view
				// selects the entry.
				String history = (String) mHistoryManager.getHistories().get(position);
				onHistorySelected(history);
			}
			
			@Override
			public void onClickBackView(int position) {
				String history = (String) mHistoryManager.getHistories().get(position);
				onHistorySelected(history);
			}
		});
		
		// The offsets are given in dp and scaled to pixels; for example, at density 2.0 the left
		// offset becomes 370 px.
		final float density = getResources().getDisplayMetrics().density;
		mHistoryList.setSwipeMode(3);
		mHistoryList.setSwipeActionLeft(0);
		mHistoryList.setSwipeActionRight(0);
		mHistoryList.setOffsetLeft(185f * density);
		mHistoryList.setOffsetRight(0f * density);
		mHistoryList.setAnimationTime(150);
		mHistoryList.setSwipeOpenOnLongPress(true);
		
		// Any editor action on the second field, not only a specific IME action, starts the
		// search, and returning true consumes it.
		mEditFlight2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				doSearch();
				return true;
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		// Cancelling here keeps a late result from reaching a fragment whose view is gone.
		cancelSearchTask();
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the injected views, so only these five views are handled.
		if(v == mLinearDate1){
			mSelectDate = 1;
			Intent intent = new Intent(getActivity(), DateSelectActivity.class);
			intent.putExtra("DateSelectActivity.EXTRA_SELECTED_DATE", mSelectedCalendar1);
			startActivity(intent);
		} else if(v == mLinearDate2){
			mSelectDate = 2;
			Intent intent = new Intent(getActivity(), DateSelectActivity.class);
			intent.putExtra("DateSelectActivity.EXTRA_SELECTED_DATE", mSelectedCalendar2);
			startActivity(intent);
		} else if(v == mSearchBtn){
			doSearch();
		} else if(v == mHistoryBtnOpen){
			showPanel();
		} else if(v == mHistoryBtnClose){
			hidePanel();
		}
	}

	private void updateDateInfo1(Calendar c){
		mTextDateYYYY1.setText(c.get(Calendar.YEAR) + getString(R.string.comm_year));
		// Calendar.MONTH is zero-based, hence the +1; for 5 March, MONTH is 2 and the text becomes
		// "3" + month suffix + "5" + day suffix.
		mTextDateMMDD1.setText((c.get(Calendar.MONTH)+1) + getString(R.string.comm_month) 
				+ c.get(Calendar.DAY_OF_MONTH) + getString(R.string.comm_date));
	}
	private void updateDateInfo2(Calendar c){
		mTextDateYYYY2.setText(c.get(Calendar.YEAR) + getString(R.string.comm_year));
		mTextDateMMDD2.setText((c.get(Calendar.MONTH)+1) + getString(R.string.comm_month) 
				+ c.get(Calendar.DAY_OF_MONTH) + getString(R.string.comm_date));
	}
	private String getDateText(Calendar c){
		return DateUtils.formatDate(c.getTime());
	}

	/**
	 * The panel becomes visible before its animation starts, so the show animation plays on a
	 * visible view.
	 */
	private void showPanel() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_show);
		mHistoryPanel.setVisibility(View.VISIBLE);
		mHistoryPanel.startAnimation(animation);
		if(getActivity() instanceof FlightQueryActivity){
			((FlightQueryActivity) getActivity()).setPagingEnabled(false);
		}
	}
	/**
	 * Visibility goes to GONE and paging is restored only when the animation ends, so
	 * onHistoryClose still sees the panel as visible while it slides out.
	 */
	private void hidePanel() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_hide);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mHistoryPanel.setVisibility(View.GONE);
				if(getActivity() instanceof FlightQueryActivity){
					((FlightQueryActivity) getActivity()).setPagingEnabled(true);
				}
			}
		});
		mHistoryPanel.startAnimation(animation);
	}

	@Override
	public void onHistoryDelete(String history) {
		// Closes any swiped-open row before the list contents change.
		mHistoryList.closeOpenedItems();
		mHistoryManager.deleteHistory(history);
		mFlightQueryHistoryAdapter.notifyDataSetChanged();
	}
	
	private void onHistorySelected(String history) {
		mHistoryList.closeOpenedItems();
		// Entries are built as first + "-" + second in doSearch; "AB12-CD34" fills both fields,
		// but "AB12-" splits to a single element because trailing empty strings are dropped, so
		// neither field changes.
		String[] flightNos = history.split("-");
		if(flightNos.length >= 2){
			mEditFlight1.setText(flightNos[0]);
			mEditFlight2.setText(flightNos[1]);
		}
		hidePanel();
	}
	
	/**
	 * Does nothing unless the host is a BaseActivity, because it needs that activity to close the
	 * keypad and show messages.
	 */
	public void doSearch() {
		if(getActivity() instanceof BaseActivity){
			final BaseActivity baseActivity = (BaseActivity)getActivity();
			baseActivity.closeSoftKeypad();
			
			// Cancels the previous request so only one search is in flight and the older result
			// cannot open a list.
			cancelSearchTask();
			final String flightNo = mEditFlight1.getText().toString();
			final String flightDate = getDateText(mSelectedCalendar1);
			final String transFlightNo = mEditFlight2.getText().toString();
			final String transFlightDate = getDateText(mSelectedCalendar2);
			// The pair is saved before the request runs, whenever the first number is non-empty,
			// even if the second is empty or the search later fails.
			if(!TextUtils.isEmpty(flightNo)){
				mHistoryManager.addHistory(flightNo+"-"+transFlightNo);
				mFlightQueryHistoryAdapter.notifyDataSetChanged();
			}
			// All four values are captured as finals at this moment, so later edits to the inputs
			// do not change the request.
			mSearchTask = new ApiAsyncTask<>(getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsTransferDto>() {
				@Override
				public void prepareUrlVariables(Map<String, String> urlVariables) {
					urlVariables.put("flightNo", flightNo);
					urlVariables.put("flightDate", flightDate);
					urlVariables.put("transFlightNo", transFlightNo);
					urlVariables.put("transFlightDate", transFlightDate);
				}
				@Override
				public void onTaskBegin() {
				}
				@Override
				public void onTaskEnd(FlightsTransferDto result) {
					// A null result produces no message and no navigation.
					if(result != null && TextUtils.isEmpty(result.error)){
						showFlightTransferList(result);
					} else if(result != null && !TextUtils.isEmpty(result.error)){
						baseActivity.showMessage(result.error);
					}
				}
			}, getString(R.string.flt_query_waiting));
			mSearchTask.execute(FlightsTransferDto.class);
		}
	}

	private void cancelSearchTask() {
		if(mSearchTask != null){
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}
	
	private void showFlightTransferList(FlightsTransferDto result) {
		Intent intent = new Intent(getActivity(), FlightTransferListActivity.class);
		// The DTO crosses to the next activity as a Gson JSON string.
		intent.putExtra("FlightTransferListActivity.FILGHT_TRANSFER_EXTRA", new Gson().toJson(result));
		startActivity(intent);
	}

	@Override
	public boolean onHistoryClose() {
		boolean handled = false;
		if(mHistoryPanel.getVisibility() == View.VISIBLE){
			hidePanel();
			handled = true;
		}
		return handled;
	}


}
