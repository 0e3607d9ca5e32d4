/*
 * Lets the user pick a departure and an arrival airport plus yesterday, today or tomorrow, then
 * queries flights between the two airports and opens the result list. Airport and date choices
 * come back from AirportSelectActivity and DateSelectActivity as local broadcasts. The receiver
 * registered in onActivityCreated writes them into the label views and the two airport code
 * fields. onClick routes taps on the registered views. doSearch reads those codes and the chosen
 * day label into an ApiAsyncTask whose callback either shows a message or hands the result to
 * showFlightList. Injected views are only used between onActivityCreated and onDestroyView, which
 * unregisters the receiver and cancels any running search.
 */
package com.obdelia.aps.flt.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.DateSelectActivity;
import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.flt.activity.AirportSelectActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.adapter.FlightQueryHistoryAdapter;
import com.obdelia.aps.flt.dto.FlightsByCityDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.HistoryManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 起降地跳转
 */
public class FlightAddFocusQueryCityFragment extends MyFragment implements View.OnClickListener {
	/**
	 * Sent to AirportSelectActivity as EXTRA_TYPE and echoed back in its broadcast, so the
	 * receiver can tell which airport slot the chosen airport fills; the two values must stay
	 * distinct.
	 */
	private static final String TYPE_AIRPORT_1 = "FlightAddFocusQueryCityFragment.TYPE_CITY_1";
	private static final String TYPE_AIRPORT_2 = "FlightAddFocusQueryCityFragment.TYPE_CITY_2";
	
	@InjectView(R.id.airport_select_1)
    private LinearLayout mAirportSelect1;
	@InjectView(R.id.airport_select_2)
    private LinearLayout mAirportSelect2;
	@InjectView(R.id.switch_btn)
    private ImageButton mSwitchBtn;
	@InjectView(R.id.text_airport_1)
    private TextView mTextAirportName1;
	@InjectView(R.id.text_airport_2)
    private TextView mTextAirportName2;
	@InjectView(R.id.airport_img_1)
    private ImageView mImgAirport1;
	@InjectView(R.id.airport_img_2)
    private ImageView mImgAirport2;
    /**
     * mToday is taken once, when the fragment is constructed, so the three day labels are fixed
     * relative to that moment, not to when the view is shown.
     */
    private Calendar mToday;
    private Calendar mSelectedCalendar;
    
    /** 昨天 */
    @InjectView(R.id.yesterday)
    private LinearLayout mBtnYesterday;
    /** 昨天_日期 */
    @InjectView(R.id.yesterday_date)
    private TextView mTextYesterdayDate;
    /** 昨天_星期 */
    @InjectView(R.id.yesterday_week)
    private TextView mTextYesterdayWeek;
    /** 今天 */
    @InjectView(R.id.today)
    private LinearLayout mBtnToday;
    /** 今天_日期 */
    @InjectView(R.id.today_date)
    private TextView mTextTodayDate;
    /** 今天_星期 */
    @InjectView(R.id.today_week)
    private TextView mTextTodayWeek;
    /** 明天 */
    @InjectView(R.id.tomorrow)
    private LinearLayout mBtnTomorrow;
    /** 明天_日期 */
    @InjectView(R.id.tomorrow_date)
    private TextView mTextTomorrowDate;
    /** 明天_星期 */
    @InjectView(R.id.tomorrow_week)
    private TextView mTextTomorrowWeek;
    
    /** 搜索 */
    @InjectView(R.id.search_btn)
    private Button mSearchBtn;
    
    /** 选择的日子 */
    private int mDateSelected;
    
    /**
     * Used for intents, strings and the broadcast manager. It may come from the constructor or,
     * when null, is set to the host activity in onActivityCreated. doSearch only acts when it is a
     * BaseActivity.
     */
    private Context mContext;
    
	private BroadcastReceiver mBroadcastReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	
	private HistoryManager mHistoryManager;
	
	private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter;
	
	/**
	 * Sent as oriAirport and desAirport. Code 1 starts as PVG or SHA from the preferences; code 2
	 * stays null until slot 2 gets an airport or the slots are swapped.
	 */
	private String mAirportCode1;
	private String mAirportCode2;
	
	/** 查询异步任务 */
	private ApiAsyncTask<FlightsByCityDto> mSearchTask;
	
	/**
	 * Both constructors create two Calendars at the current time. The no-argument form passes a
	 * null context, which onActivityCreated replaces.
	 */
	public FlightAddFocusQueryCityFragment(Context context) {
		super();
		this.mToday = Calendar.getInstance();
		mSelectedCalendar = Calendar.getInstance();
		mContext = context;
	}
	
	public FlightAddFocusQueryCityFragment() {
		this(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.flt_add_focus_query_city, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before updateDateInfo, which reads strings through mContext.
		if (mContext == null) {
			mContext = getActivity();
		}
		
		updateDateInfo(mToday);
		
		mAirportSelect1.setOnClickListener(this);
		mAirportSelect2.setOnClickListener(this);
		mSwitchBtn.setOnClickListener(this);
		mBtnYesterday.setOnClickListener(this);
		mBtnToday.setOnClickListener(this);
		mBtnTomorrow.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		
		// 设置机场默认为自己选择的
		if (MyApplication.getInstance().getMyPrefs().getAirport().equals("PVG")) {
			mTextAirportName1.setText(R.string.flt_airport_shpd);
			mAirportCode1 = "PVG";
		} else {
			// Any preferred airport other than PVG falls back to SHA for slot 1.
			mTextAirportName1.setText(R.string.flt_airport_shhq);
			mAirportCode1 = "SHA";
		}

		// Registered here so that it pairs with the unregister in onDestroyView.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (DateSelectActivity.ACTION_SELECTED_DATE.equals(intent.getAction())) {
					// 更新日期的数据
					Calendar selectedCalendar = (Calendar) intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
					// The extra is cast straight to Calendar, so the sender must put a Calendar
					// under this key.
					mSelectedCalendar = selectedCalendar;
					updateDateInfo(selectedCalendar);
				} else if (AirportSelectActivity.ACTION_SELECTED_AIRPORT.equals(intent.getAction())) {
					// 更新机场的数据
					String type = intent.getStringExtra("AirportSelectActivity.EXTRA_TYPE");
					String airportCode = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_CODE");
					String airportName = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_NAME");
					
					// A type matching neither tag is ignored and leaves both slots as they were.
					if (TYPE_AIRPORT_1.equals(type)) {
						mTextAirportName1.setText(airportName);
						mAirportCode1 = airportCode;
					} else if (TYPE_AIRPORT_2.equals(type)) {
						mTextAirportName2.setText(airportName);
						mAirportCode2 = airportCode;
					}
				}
			}
			
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DateSelectActivity.ACTION_SELECTED_DATE);
		intentFilter.addAction(AirportSelectActivity.ACTION_SELECTED_AIRPORT);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
		
		// The screen starts with today (code 2) selected.
		selectDate(2);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Balances the single registration made in onActivityCreated, then drops any search still
		// running.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask();
	}
	
	/**
	 * Day codes are 1 for yesterday, 2 for today and 3 for tomorrow, and the selected state sets
	 * how the buttons look. Any other id is stored without changing a button; the getters then
	 * fall back to today.
	 */
	public void selectDate(int id) {
		this.mDateSelected = id;
		
		switch (mDateSelected) {
		case 1:
			mBtnYesterday.setSelected(true);
			mBtnToday.setSelected(false);
			mBtnTomorrow.setSelected(false);
			break;
			
		case 2:
			mBtnYesterday.setSelected(false);
			mBtnToday.setSelected(true);
			mBtnTomorrow.setSelected(false);
			break;
			
		case 3:
			mBtnYesterday.setSelected(false);
			mBtnToday.setSelected(false);
			mBtnTomorrow.setSelected(true);
			break;
		}
	}
	
	/**
	 * 获取选择日子
	 * @return 日期字符串
	 */
	public String getSelectedDate() {
		// Returns the date text already shown on the chosen button instead of recomputing it. For
		// example, mDateSelected 3 returns the tomorrow label written by updateDateInfo.
		String result;
		switch (mDateSelected) {
		case 1:
			result = mTextYesterdayDate.getText().toString();
			break;
		case 2:
			result = mTextTodayDate.getText().toString();
			break;
		case 3:
			result = mTextTomorrowDate.getText().toString();
			break;
			default:
				result = mTextTodayDate.getText().toString();
		}
		
		return result;
	}
	
	/**
	 * 获取选择日子的星期文字
	 * @return 星期字符串
	 */
	public String getSelectedWeek() {
		// Uses the same code mapping as getSelectedDate, but returns the day-word label shown on
		// that button.
		String result;
		switch (mDateSelected) {
		case 1:
			result = mTextYesterdayWeek.getText().toString();
			break;
		case 2:
			result = mTextTodayWeek.getText().toString();
			break;
		case 3:
			result = mTextTomorrowWeek.getText().toString();
			break;
			default:
				result = mTextTodayWeek.getText().toString();
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, so only the views given this listener in
		// onActivityCreated reach these branches.
		if (v == mBtnToday) {
			// 点击今天的按钮
			selectDate(2);
		} else if (v == mBtnTomorrow) {
			// 点击明天的按钮
			selectDate(3);
		} else if (v == mBtnYesterday) {
			// 点击昨天的按钮
			selectDate(1);
		} else if (v == mSearchBtn) {
			doSearch();
		} else if (v == mAirportSelect1) {
			// The choice comes back later as an ACTION_SELECTED_AIRPORT broadcast tagged
			// TYPE_AIRPORT_1, not through onActivityResult.
			Intent intent = new Intent(mContext, AirportSelectActivity.class);
			intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_1);
			startActivity(intent);
		} else if (v == mAirportSelect2) {
			Intent intent = new Intent(mContext, AirportSelectActivity.class);
			intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_2);
			startActivity(intent);
		} else if (v == mSwitchBtn) {
			// 地点颠倒
			String temp = mTextAirportName1.getText().toString();
			// Names and codes are swapped together so that the label shown and the code sent stay
			// paired. For example, PVG in slot 1 with slot 2 never set becomes a null code in slot
			// 1 and PVG in slot 2.
			mTextAirportName1.setText(mTextAirportName2.getText());
			mTextAirportName2.setText(temp);
			temp = mAirportCode1;
			mAirportCode1 = mAirportCode2;
			mAirportCode2 = temp;
		}
	}
	
	/**
	 * Labels are based on mToday, and 86400000 ms is 24 hours. If mToday is 10:00 on some day,
	 * yesterday is 10:00 the day before and tomorrow is 10:00 the day after, each formatted by
	 * DateUtils.formatDate.
	 */
	private void updateDateInfo(Calendar c) {
		mTextYesterdayWeek.setText(mContext.getString(R.string.comm_yesterday));
		mTextYesterdayDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis()-86400000)));
		
		mTextTodayWeek.setText(mContext.getString(R.string.comm_today));
		mTextTodayDate.setText(DateUtils.formatDate(mToday.getTime()));
		
		mTextTomorrowWeek.setText(mContext.getString(R.string.comm_tomorrow));
		mTextTomorrowDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis()+86400000)));
	}
	
	/**
	 * 按起降地查询航班
	 */
	public void doSearch() {
		// If mContext is not a BaseActivity nothing happens, since closing the keypad, showing
		// messages and running the task all use that activity.
		if (mContext instanceof BaseActivity) {
			final BaseActivity baseActivity = (BaseActivity) mContext;
			baseActivity.closeSoftKeypad();
			
			// Cancelling first keeps at most one query held in mSearchTask, so repeated taps
			// replace the earlier query instead of adding to it.
			cancelSearchTask();
			
			final String oriAirportName = mTextAirportName1.getText().toString();
			final String desAirportName = mTextAirportName2.getText().toString();
			final String flightDate = getSelectedDate();
			
			mSearchTask = new ApiAsyncTask<FlightsByCityDto>((Activity) mContext, new ApiAsyncTask.OnTaskEventListener<FlightsByCityDto>() {
				@Override
				public void prepareUrlVariables(Map<String, String> entityVariables) {
					// The codes are read from the fields when this callback runs, whereas
					// flightDate was captured when doSearch started.
					entityVariables.put("oriAirport", mAirportCode1);
					entityVariables.put("desAirport", mAirportCode2);
					entityVariables.put("flightDate", flightDate);
					entityVariables.put("startIndex", "");
				}

				@Override
				public void onTaskBegin() {
				}

				@Override
				public void onTaskEnd(FlightsByCityDto result) {
					// A null result shows nothing, and neither does a negative totalCount with no
					// error.
					if (result != null && TextUtils.isEmpty(result.error)) {
						if (result.totalCount == 0) {
							// 查询没有结果，在所有浏览页面提示
							baseActivity.showMessage(R.string.flt_query_no_result);
						} else if (result.totalCount > 0) {
							// 查询有结果，进入列表显示
							showFlightList(result);
						}
					} else if (result != null && !TextUtils.isEmpty(result.error)) {
						// 服务器错误，在所有浏览页面提示
						baseActivity.showMessage(result.error);
					}
				}
				
			}, getString(R.string.flt_query_waiting));
			// The DTO class is passed as the type the response is read into.
			mSearchTask.execute(FlightsByCityDto.class);
		}
	}
	
	private void cancelSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel();
			// 便于回收
			mSearchTask = null;
		}
	}
	
	/**
	 * Names, date and day word are read again at display time and sent with the codes, so the list
	 * screen can show and page the same route.
	 */
	private void showFlightList(FlightsByCityDto result) {
		final String oriAirportName = mTextAirportName1.getText().toString();
		final String desAirportName = mTextAirportName2.getText().toString();
		final String flightDate = getSelectedDate();
		final String flightWeek = getSelectedWeek();
		
		Intent intent = new Intent(mContext, FlightListActivity.class);
		// 放入数据以及查询条件、查询结果以及分页信息
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
		// 放入翻页需要的数据
		intent.putExtra("FlightListActivity.ORI_AITPORT_CODE_EXTRA", mAirportCode1);
		intent.putExtra("FlightListActivity.DEST_AIRPORT_CODE_EXTRA", mAirportCode2);
		intent.putExtra("FlightListActivity.ORI_AIRPORT_NAME_EXTRA", oriAirportName);
		intent.putExtra("FlightListActivity.DEST_AIRPORT_NAME_EXTRA", desAirportName);
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
		
		// Started through mContext, so the list opens as an ordinary activity and nothing is
		// returned to this fragment.
		this.mContext.startActivity(intent);
	}
}
