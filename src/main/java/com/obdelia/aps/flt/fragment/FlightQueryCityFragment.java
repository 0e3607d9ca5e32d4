/*
 * Runs the city-to-city flight query screen: picking origin and destination airports, picking a
 * date, keeping a swipeable search history and sending the search. Airport picks come back as
 * local broadcasts from AirportSelectActivity, and a custom date comes back through
 * onActivityResult from FlightCalenderActivity; both write into the shared airport-code fields and
 * the date-slot state that doSearch and showFlightList read later. onActivityCreated must run
 * first, because it wires the listeners, sets the default origin and registers the receiver.
 * onDestroyView unregisters the receiver and cancels any search still running. A successful search
 * hands the first page of results to FlightListActivity as JSON.
 */
package com.obdelia.aps.flt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.DateSelectActivity;
import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.flt.activity.AirportSelectActivity;
import com.obdelia.aps.flt.activity.FlightCalenderActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
import com.obdelia.aps.flt.adapter.FlightQueryHistoryAdapter;
import com.obdelia.aps.flt.dto.FlightsByCityDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.HistoryManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import roboguice.inject.InjectView;

public class FlightQueryCityFragment extends MyFragment 
		implements FlightQueryHistoryAdapter.OnHistoryDeleteListener, View.OnClickListener, FlightQueryActivity.OnHistoryCloseListener{
	@InjectView(R.id.airport_select_1) private LinearLayout mAirportSelect1 ;
	@InjectView(R.id.airport_select_2) private LinearLayout mAirportSelect2 ;
	@InjectView(R.id.airport_img_1) private ImageView mImgAirport1 ;
	@InjectView(R.id.airport_img_2) private ImageView mImgAirport2 ;
	@InjectView(R.id.text_airport_1) private TextView mTextAirportName1 ;
	@InjectView(R.id.text_airport_2) private TextView mTextAirportName2 ;
	@InjectView(R.id.today_date) private TextView mTextTodayDate ;
	@InjectView(R.id.today_week) private TextView mTextTodayWeek ;
	@InjectView(R.id.yesterday_date) private TextView mTextYesterdayDate ;
	@InjectView(R.id.yesterday_week) private TextView mTextYesterdayWeek ;
	@InjectView(R.id.tomorrow_date) private TextView mTextTomorrowDate ;
	@InjectView(R.id.tomorrow_week) private TextView mTextTomorrowWeek ;
	@InjectView(R.id.week_date) private TextView mTextWeekDate ;
	@InjectView(R.id.week_week) private TextView mTextWeekWeek ;
	@InjectView(R.id.switch_btn) private ImageButton mSwitchBtn ;
	
	@InjectView(R.id.yesterday) private LinearLayout mBtnYesterday ;
	@InjectView(R.id.today) private LinearLayout mBtnToday ;
	@InjectView(R.id.tomorrow) private LinearLayout mBtnTomorrow ;
	@InjectView(R.id.week) private LinearLayout mBtnWeek ;
	@InjectView(R.id.search_btn) private Button mSearchBtn ;
	
	@InjectView(R.id.history_panel) private LinearLayout mHistoryPanel ;
	@InjectView(R.id.history_btn_open) private TextView mHistoryBtnOpen ;
	@InjectView(R.id.history_btn_close) private TextView mHistoryBtnClose ;
	
	@InjectView(R.id.history_list) private SwipeListView mHistoryList ;
	
	/**
	 * mToday is fixed when the fragment is created, and the yesterday, today and tomorrow labels
	 * are all computed from it.
	 */
	private Calendar mToday = Calendar.getInstance() ;
	private Calendar mSelectedCalendar = Calendar.getInstance() ;
	
	private LocalBroadcastManager mLocalBroadcastManager ;
	private BroadcastReceiver mBroadcastReceiver ;
	
	private HistoryManager mHistoryManager ;
	private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter ;
	
	private final static String TYPE_AIRPORT_1 = "FlightQueryCityFragment.TYPE_CITY_1" ;
	private final static String TYPE_AIRPORT_2 = "FlightQueryCityFragment.TYPE_CITY_2" ;
	
	/**
	 * Each code is kept next to the name shown in its TextView, and every path that writes one
	 * also writes the other. mAirportCode2 stays null until a destination is picked, a history
	 * entry is chosen or a switch moves it.
	 */
	private String mAirportCode1 ;
	private String mAirportCode2 ;
	/**
	 * Date slot: 1 is yesterday, 2 is today or the calendar-picked date, 3 is tomorrow. Any other
	 * value falls back to today in the getters.
	 */
	private int mDateSelected ;
	/**
	 * True while the calendar-picked week date, not today, fills slot 2. getSelectedDate and
	 * getSelectedWeek only use the week fields while this is set.
	 */
	private boolean boolmDateSelected = false ;
	/**
	 * Request code that onActivityResult matches to tell a FlightCalenderActivity result from any
	 * other.
	 */
	int requestCodeCalender = 111;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flt_query_city, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fills the yesterday, today and tomorrow labels before any of them can be read by
		// getSelectedDate.
		updateDateInfo(mToday) ;
		
		mAirportSelect1.setOnClickListener(this);
		mAirportSelect2.setOnClickListener(this);
		mSwitchBtn.setOnClickListener(this);
		mBtnYesterday.setOnClickListener(this);
		mBtnToday.setOnClickListener(this);
		mBtnTomorrow.setOnClickListener(this);
		mBtnWeek.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);

		// Highlights today and clears the week button, which matches boolmDateSelected starting
		// false.
		mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
		mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		mHistoryBtnOpen.setOnClickListener(this);
		mHistoryBtnClose.setOnClickListener(this);
		
		//起点机场必须选择当前航站楼机场
		if(MyApplication.getInstance().getMyPrefs().getAirport().equals("PVG")){
			mTextAirportName1.setText(R.string.flt_airport_shpd);
			mAirportCode1 = "PVG" ;
		}else{
			mTextAirportName1.setText(R.string.flt_airport_shhq);
			mAirportCode1 = "SHA" ;
		}
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity()) ;
		
		// The receiver tells the two pickers apart by action. The airport branch then uses the
		// type extra, which echoes the TYPE_AIRPORT_1 or TYPE_AIRPORT_2 tag sent in onClick, to
		// choose which name and code pair to overwrite. An unknown type changes nothing.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(DateSelectActivity.ACTION_SELECTED_DATE.equals(intent.getAction())){
					Calendar selectedCalendar = (Calendar)intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE") ;
					mSelectedCalendar = selectedCalendar ;
					updateDateInfo(selectedCalendar) ;
				}else if(AirportSelectActivity.ACTION_SELECTED_AIRPORT.equals(intent.getAction())){
					String type = intent.getStringExtra("AirportSelectActivity.EXTRA_TYPE") ;
					String airportCode = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_CODE") ;
					String airportName = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_NAME") ;
					
					if(TYPE_AIRPORT_1.equals(type)){
						mTextAirportName1.setText(airportName) ;
						mAirportCode1 = airportCode ;
					}else if(TYPE_AIRPORT_2.equals(type)){
						mTextAirportName2.setText(airportName) ;
						mAirportCode2 = airportCode ;
					}
				}
			}
		} ;
		
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction(DateSelectActivity.ACTION_SELECTED_DATE) ;
		intentFilter.addAction(AirportSelectActivity.ACTION_SELECTED_AIRPORT) ;
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter) ;
		
		// The history list is backed directly by mHistoryManager.getHistories(), so the click
		// handlers below index that same list by adapter position.
		mHistoryManager = new HistoryManager(getActivity(), FlightQueryCityFragment.class, 5) ;
		mFlightQueryHistoryAdapter = new FlightQueryHistoryAdapter(getActivity(), mHistoryManager, this) ;
		mHistoryList.setAdapter(mFlightQueryHistoryAdapter) ;
		
		mHistoryList.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				String history = mHistoryManager.getHistories().get(position) ;
				onHistorySelected(history) ;
			}
			
			@Override
			public void onClickBackView(int position) {
				String history = mHistoryManager.getHistories().get(position) ;
				onHistorySelected(history) ;
			}
		});
		
		// Offsets are given in pixels, so dp values are scaled by density. For example, 185 dp at
		// density 2.0 gives 370 px of front view kept visible when an item is swiped open.
		float density = getResources().getDisplayMetrics().density ;
		
		mHistoryList.setSwipeMode(3) ;
		mHistoryList.setSwipeActionLeft(0) ;
		mHistoryList.setSwipeActionRight(0) ;
		mHistoryList.setOffsetLeft(density * 185) ;
		mHistoryList.setOffsetRight(density * 0) ;
		mHistoryList.setAnimationTime(150) ;
		mHistoryList.setSwipeOpenOnLongPress(true) ;
		// Starts on the today slot. Together with the highlight set above, this makes the default
		// search date today.
		selectDate(2);
		
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated, so the receiver cannot touch views
		// after they are destroyed. Cancelling the task keeps a late result from opening the
		// flight list.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask() ;
	}
	
	/**
	 * Only updates the selected state of the three day buttons. Values other than 1, 2 or 3 are
	 * stored but change no button. The week button's look is handled separately through background
	 * changes in onClick and onActivityResult.
	 */
	public void selectDate(int dateId){
		mDateSelected = dateId ;
		
		switch(mDateSelected){
		case 1 :
			mBtnYesterday.setSelected(true);
			mBtnToday.setSelected(false);
			mBtnTomorrow.setSelected(false);
			break ;
		case 2 :
			mBtnYesterday.setSelected(false);
			mBtnToday.setSelected(true);
			mBtnTomorrow.setSelected(false);
			break ;
		case 3 :
			mBtnYesterday.setSelected(false);
			mBtnToday.setSelected(false);
			mBtnTomorrow.setSelected(true);
			break ;
		}
	}
	
	/**
	 * Returns the text shown in the chosen slot's date label, so the result is in whatever format
	 * DateUtils.formatDate produced. In slot 2 the week date is used only when it is non-empty and
	 * boolmDateSelected is true.
	 */
	public String getSelectedDate(){
		String dateSelected = "" ;
		
		switch(mDateSelected){
		case 1 :
			dateSelected = mTextYesterdayDate.getText().toString() ;
			break ;
		case 2 :
			if(!mTextWeekDate.getText().toString().equals("") && boolmDateSelected){
				dateSelected = mTextWeekDate.getText().toString() ;
			}else{
				dateSelected = mTextTodayDate.getText().toString() ;
			}
			break ;
		case 3 :
			dateSelected = mTextTomorrowDate.getText().toString() ;
			break ;
		default :
			dateSelected = mTextTodayDate.getText().toString() ;
			break ;
		}
		
		return dateSelected ;
	}
	
	/**
	 * A calendar result counts only when the request code is 111 and the result code is 20. Then
	 * the week labels take the returned date and week, and the week button is highlighted. Any
	 * other result, including a cancelled calendar, falls back to today and clears
	 * boolmDateSelected.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCodeCalender == requestCode && 20 == resultCode){
			mTextWeekDate.setText(data.getExtras().getString("weekdate"));
			mTextWeekWeek.setText(data.getExtras().getString("weekweek"));
			mBtnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
			mBtnToday.setBackgroundColor(Color.parseColor("#FFFFFF"));
			boolmDateSelected = true ;
		}else{
			boolmDateSelected = false ;
			mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
			mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Mirrors getSelectedDate for the weekday label. In slot 2 the week label is used only when it
	 * is not the default 本周 text and boolmDateSelected is set.
	 */
	public String getSelectedWeek(){
		String weekSelected = "" ;

		switch(mDateSelected){
		case 1 :
			weekSelected = mTextYesterdayWeek.getText().toString() ;
			break ;
		case 2 :
			if(!mTextWeekWeek.getText().toString().equals("本周") && boolmDateSelected){
				weekSelected = mTextWeekWeek.getText().toString() ;
			}else{
				weekSelected = mTextTodayWeek.getText().toString() ;
			}
			break ;
		case 3 :
			weekSelected = mTextTomorrowWeek.getText().toString() ;
			break ;
		default :
			weekSelected = mTextTodayWeek.getText().toString() ;
			break ;
		}

		return weekSelected ;
	}
	
	@Override
	public void onClick(View v) {
		// Pressing today clears the week choice. Tomorrow and yesterday leave boolmDateSelected
		// alone, but their slots never read it.
		if(v == mBtnToday){
			boolmDateSelected = false ;
			mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
			mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectDate(2);
		}else if(v == mBtnTomorrow){
			selectDate(3);
		}else if(v == mBtnYesterday){
			selectDate(1);
		}else if(v == mSearchBtn){
			doSearch() ;
		}else if(v == mHistoryBtnOpen){
			showPanel() ;
		}else if(v == mHistoryBtnClose){
			hidePanel() ;
		}else if(v == mAirportSelect1){
			// Both airport buttons open the same picker and differ only in the type tag, which the
			// broadcast receiver uses to route the answer back to the right field.
			Intent intent = new Intent(getActivity(), AirportSelectActivity.class);
			intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_1) ;
			startActivity(intent) ;
		}else if(v == mAirportSelect2){
			Intent intent = new Intent(getActivity(), AirportSelectActivity.class);
			intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_2) ;
			startActivity(intent) ;
		}else if(v == mSwitchBtn){
			// Names and codes are swapped together so each code stays with its label. If no
			// destination was picked yet, the origin code becomes null and the origin label
			// becomes empty.
			String temp = mTextAirportName1.getText().toString() ;
			mTextAirportName1.setText(mTextAirportName2.getText()) ;
			mTextAirportName2.setText(temp) ;
			
			temp = mAirportCode1 ;
			mAirportCode1 = mAirportCode2 ;
			mAirportCode2 = temp ;
			
		}else if(v == mBtnWeek){
			// Sets slot 2 to the week date right away, before the calendar returns.
			// onActivityResult then keeps this or resets it, depending on the result code.
			boolmDateSelected = true ;
			mBtnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
			mBtnToday.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectDate(2);
			doCalender();
		}
	}
	
	private void doCalender(){

		Intent intent = new Intent(getActivity(), FlightCalenderActivity.class);
		
		// Passes the currently shown week date, which can be empty on first use, to the calendar
		// screen.
		intent.putExtra("weekdate", mTextWeekDate.getText());

		startActivityForResult(intent, requestCodeCalender) ;
	}
	
	private void updateDateInfo(Calendar c){
		mTextYesterdayWeek.setText(getActivity().getString(R.string.comm_yesterday) );
		// 86400000 ms is 24 × 60 × 60 × 1000, one day, so these labels show the dates one day
		// before and after mToday. The week labels in the row are replaced by the localized
		// yesterday, today and tomorrow strings.
		mTextYesterdayDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() - 86400000l)));
		
		mTextTodayWeek.setText(getActivity().getString(R.string.comm_today));
		mTextTodayDate.setText(DateUtils.formatDate(mToday.getTime()));
		
		mTextTomorrowWeek.setText(getActivity().getString(R.string.comm_tomorrow));
		mTextTomorrowDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() + 86400000l)));
		
	}
	
	private void showPanel(){
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_show) ;
		mHistoryPanel.setVisibility(View.VISIBLE) ;
		mHistoryPanel.startAnimation(animation); 
		// Paging in the host activity is turned off while the panel is open, so swipes on history
		// items are not taken as page swipes.
		if(getActivity() instanceof FlightQueryActivity){
			((FlightQueryActivity)getActivity()).setPagingEnabled(false) ;
		}
	}
	
	private void hidePanel(){
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_hide) ;
		// The panel is only hidden and paging only turned back on once the hide animation ends, so
		// the animation plays on a visible view.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mHistoryPanel.setVisibility(View.GONE) ;
				if(getActivity() instanceof FlightQueryActivity){
					((FlightQueryActivity)getActivity()).setPagingEnabled(true) ;
				}
			}
		}) ;
		mHistoryPanel.startAnimation(animation); 
	}

	@Override
	public void onHistoryDelete(String history) {
		// Open swipe rows are closed before the delete so no row stays open at a shifted position
		// after the list changes.
		mHistoryList.closeOpenedItems() ;
		
		mHistoryManager.deleteHistory(history) ;
		
		mFlightQueryHistoryAdapter.notifyDataSetChanged() ;
	}
	
	private void onHistorySelected(String history){
		mHistoryList.closeOpenedItems() ;
		
		// Entries are stored by doSearch as name-code-name-code. For example, "A-PVG-B-PEK" splits
		// into 4 parts and fills both name and code pairs. Entries with fewer than 4 parts change
		// no field but still close the panel.
		String[] airports = history.split("-") ;
		
		if(airports.length >= 4){
			mTextAirportName1.setText(airports[0]) ;
			mAirportCode1 = airports[1] ;
			mTextAirportName2.setText(airports[2]) ;
			mAirportCode2 = airports[3] ;
		}
		
		hidePanel() ;
	}
	
	private ApiAsyncTask<FlightsByCityDto> mSearchTask ;
	
	/**
	 * Does nothing unless hosted by a BaseActivity, which supplies the keypad and message calls.
	 * The previous task is cancelled first, so only the latest search can deliver a result.
	 */
	public void doSearch(){
		if(getActivity() instanceof BaseActivity){
			final BaseActivity baseActivity = (BaseActivity)getActivity() ;
			baseActivity.closeSoftKeypad() ;
			
			cancelSearchTask() ;
			
			final String airportName1 = mTextAirportName1.getText().toString() ;
			final String airportName2 = mTextAirportName2.getText().toString() ;
			final String flightDate = getSelectedDate() ;
			
			// History is saved only when both names are present, but the search below is sent
			// either way, with whatever codes are current, null included.
			if(!TextUtils.isEmpty(airportName1) && !TextUtils.isEmpty(airportName2)){
				mHistoryManager.addHistory(airportName1 + "-" + mAirportCode1 + "-" + airportName2 + "-" + mAirportCode2) ;
				mFlightQueryHistoryAdapter.notifyDataSetChanged() ;
			}
			
			//获取航班计划列表
			mSearchTask = new ApiAsyncTask<FlightsByCityDto>(getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsByCityDto>() {
				@Override
				public void prepareUrlVariables(Map<String, String> urlVariables) {
					urlVariables.put("oriAirport", mAirportCode1) ;
					urlVariables.put("desAirport", mAirportCode2) ;
					urlVariables.put("flightDate", flightDate) ;
					// startIndex is sent empty, which asks for the first page; FlightListActivity
					// gets this page as FIRST_PAGE_EXTRA.
					urlVariables.put("startIndex", "") ;
					
				}
				
				@Override
				public void onTaskBegin() {
					
				}
				
				@Override
				public void onTaskEnd(FlightsByCityDto result) {
					// A null result shows nothing. A result with no error shows a no-result
					// message when totalCount is 0 and opens the list when it is positive, while a
					// negative count does nothing. Any non-empty error is shown as it is.
					if(result != null && TextUtils.isEmpty(result.error)){
						if(result.totalCount == 0){
							baseActivity.showMessage(R.string.flt_query_no_result) ;
						}else if(result.totalCount > 0){
							showFlightList(result) ;
						}
					}else if(result != null && !TextUtils.isEmpty(result.error)){
						baseActivity.showMessage(result.error) ;
					}
				}}, getString(R.string.flt_query_waiting)) ;
			mSearchTask.execute(FlightsByCityDto.class) ;
		}
	}

	
	private void cancelSearchTask(){
		if(mSearchTask != null){
			mSearchTask.cancel() ;
			mSearchTask = null ;
		}
	}
	
	/**
	 * Names, date and week are read again from the views when the result arrives, rather than
	 * taken from the moment the search was sent.
	 */
	private void showFlightList(FlightsByCityDto result){
		final String airportName1 = mTextAirportName1.getText().toString() ;
		final String airportName2 = mTextAirportName2.getText().toString() ;
		final String flightDate = getSelectedDate() ;
		final String flightWeek = getSelectedWeek();
		
		Intent intent = new Intent(getActivity(), FlightListActivity.class) ;
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", (new Gson()).toJson(result)) ;
		intent.putExtra("FlightListActivity.ORI_AITPORT_CODE_EXTRA", mAirportCode1) ;
		intent.putExtra("FlightListActivity.DEST_AIRPORT_CODE_EXTRA", mAirportCode2) ;
		intent.putExtra("FlightListActivity.ORI_AIRPORT_NAME_EXTRA", airportName1) ;
		intent.putExtra("FlightListActivity.DEST_AIRPORT_NAME_EXTRA", airportName2) ;
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate) ;
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek) ;
		intent.putExtra("FlightListActivity.CITY_LINE", "true") ;
		startActivity(intent) ;
	}

	@Override
	public boolean onHistoryClose() {
		boolean close = false ;
		
		if(mHistoryPanel.getVisibility() == View.VISIBLE){
			hidePanel() ;
			close = true ;
		}
		
		return close ;
	}
	
}
