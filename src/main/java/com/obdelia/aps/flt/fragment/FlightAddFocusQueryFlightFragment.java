/*
 * Lets the user type a flight number and pick yesterday, today or tomorrow, then queries that
 * flight and opens either its detail screen or a list of matches. onActivityCreated fills the day
 * labels, wires the day buttons, the search button and the input's editor action, and registers a
 * receiver for DateSelectActivity broadcasts. onDestroyView unregisters that receiver and drops
 * any running search. doSearch captures the flight number and the chosen day's date label, runs an
 * ApiAsyncTask and branches on totalCount: zero shows a message, one opens FlightDetailActivity
 * and more than one opens FlightListActivity.
 */
package com.obdelia.aps.flt.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.DateSelectActivity;
import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.adapter.FlightQueryHistoryAdapter;
import com.obdelia.aps.flt.dto.FlightsByFlightNoDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.HistoryManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 航班跳转选项卡
 */
public class FlightAddFocusQueryFlightFragment extends MyFragment implements View.OnClickListener {
	/** 输入框 */
	@InjectView(R.id.edit_flight_num)
	private EditText mEditFlight;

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
	/** 无 */
	@InjectView(R.id.week)
	private LinearLayout mBtnWeek;
	/** 无_日期 */
	@InjectView(R.id.week_date)
	private TextView mTextWeekDate;
	/** 无_星期 */
	@InjectView(R.id.week_week)
	private TextView mTextWeekWeek;	
	/** 昨天 */
	@InjectView(R.id.yesterday)
	private LinearLayout mBtnYesterday;
	/** 昨天_日期 */
	@InjectView(R.id.yesterday_date)
	private TextView mTextYesterdayDate;
	/** 昨天_星期 */
	@InjectView(R.id.yesterday_week)
	private TextView mTextYesterdayWeek;
	

	
	/** 搜索 */
	@InjectView(R.id.search_btn)
	private Button mSearchBtn;

	/** 选择的日子 */
	private int mDateSelected;

	/**
	 * Comes from the constructor or, when null, is set to the host activity in onActivityCreated.
	 * doSearch only acts when it is a BaseActivity.
	 */
	private Context mContext;

	/**
	 * Taken once at construction, so the day labels are fixed relative to that moment.
	 */
	private Calendar mToday;
	private Calendar mSelectedCalendar;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	private HistoryManager mHistoryManager;

	private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter;

	/** 查询异步任务 */
	private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;

	/**
	 * Both constructors create two Calendars at the current time; the no-argument form leaves the
	 * context null until onActivityCreated.
	 */
	public FlightAddFocusQueryFlightFragment(Context context) {
		super();
		this.mToday = Calendar.getInstance();
		mSelectedCalendar = Calendar.getInstance();
		mContext = context;
	}

	public FlightAddFocusQueryFlightFragment() {
		this(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.flt_add_focus_query_flight, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before updateDateInfo, which reads strings through mContext.
		if (mContext == null) {
			mContext = getActivity();
		}
		
		// 初始化数据
		
		updateDateInfo(mToday);

		// 按钮

		mBtnYesterday.setOnClickListener(this);

		mBtnToday.setOnClickListener(this);
		// These backgrounds are set once here. selectDate only changes the selected state, so they
		// stay as set.
		mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));

		mBtnTomorrow.setOnClickListener(this);

		mBtnWeek.setOnClickListener(this);
		mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		mSearchBtn.setOnClickListener(this);
		
		// 注册广播接收器
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance( mContext);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter below admits only ACTION_SELECTED_DATE, so the action is not checked
				// here. The extra must be a Calendar.
				Calendar selectedCalendar = (Calendar) intent
						.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
				mSelectedCalendar = selectedCalendar;
				updateDateInfo(selectedCalendar);
			}

		};
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(
				DateSelectActivity.ACTION_SELECTED_DATE));

		mEditFlight.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as the keyboard's done or enter key, starts a search.
				// Returning true marks the event as handled.
				doSearch();
				return true;
			}
		});

		// The screen starts with today (code 2) selected.
		selectDate(2);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Balances the registration made in onActivityCreated, then drops any search still
		// running.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask();
	}

	/**
	 * Day codes are 1 for yesterday, 2 for today and 3 for tomorrow. Only those three buttons
	 * change their selected state, and any other id leaves them as they are.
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
	 * 
	 * @return 日期字符串
	 */
	public String getSelectedDate() {
		// Returns the date text already shown on the chosen button. For example, code 1 gives the
		// yesterday label, and an unknown code falls back to today.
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
	 * 
	 * @return 星期字符串
	 */
	public String getSelectedWeek() {
		// Uses the same mapping as getSelectedDate, but returns the day-word label of that button.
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
		}
	}

	/**
	 * 86400000 ms is 24 hours. With mToday at 10:00 on some day, the yesterday and tomorrow labels
	 * are 10:00 on the neighbouring days, formatted by DateUtils.formatDate.
	 */
	private void updateDateInfo(Calendar c) {
		mTextYesterdayWeek.setText(mContext.getString(R.string.comm_yesterday));
		mTextYesterdayDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() - 86400000)));

		mTextTodayWeek.setText(mContext.getString(R.string.comm_today));
		mTextTodayDate.setText(DateUtils.formatDate(mToday.getTime()));

		mTextTomorrowWeek.setText(mContext.getString(R.string.comm_tomorrow));
		mTextTomorrowDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() + 86400000)));

	}

	/**
	 * 按航班号查询航班
	 */
	public void doSearch() {
		// Without a BaseActivity context nothing happens, since closing the keypad, showing
		// messages and running the task all use it.
		if (mContext instanceof BaseActivity) {
			final BaseActivity baseActivity = (BaseActivity) mContext;
			baseActivity.closeSoftKeypad();

			// Cancelling first keeps at most one query held in mSearchTask.
			cancelSearchTask();

			// The text is sent as typed, with no check here for empty input.
			final String flightNo = mEditFlight.getText().toString();
			final String flightDate = getSelectedDate();

			mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>((Activity) mContext,
					new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {
						@Override
						public void prepareUrlVariables(Map<String, String> entityVariables) {
							entityVariables.put("flightNo", flightNo);
							entityVariables.put("flightDate", flightDate);
							entityVariables.put("startIndex", "");
							entityVariables.put("airport", "");
						}

						@Override
						public void onTaskBegin() {
						}

						@Override
						public void onTaskEnd(FlightsByFlightNoDto result) {
							// A null result shows nothing, and neither does a negative totalCount
							// with no error.
							if (result != null && TextUtils.isEmpty(result.error)) {
								if (result.totalCount == 0) {
									// 查询没有结果，在所有浏览页面提示
									baseActivity.showMessage(R.string.flt_query_no_result);
								} else if (result.totalCount == 1) {
									// 查询有且仅有一个结果，进入详情显示
									showFlightDetail(result);
								} else if (result.totalCount > 1) {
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
			mSearchTask.execute(FlightsByFlightNoDto.class);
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
	 * Only the whole result, serialized by Gson, is passed; no query terms go with it.
	 */
	private void showFlightDetail(FlightsByFlightNoDto result) {
		Intent intent = new Intent(mContext, FlightDetailActivity.class);
		// 放入数据以及查询条件、查询结果
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", new Gson().toJson(result));
		this.mContext.startActivity(intent);
	}

	private void showFlightList(FlightsByFlightNoDto result) {
		// The number is read from the input again at display time, so text edited while the query
		// ran is what FlightListActivity gets as its query key.
		final String flightNo = mEditFlight.getText().toString();
		final String flightDate = getSelectedDate();
		final String flightWeek = getSelectedWeek();

		Intent intent = new Intent(mContext, FlightListActivity.class);
		// 放入数据以及查询条件、查询结果以及分页信息
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
		// 放入翻页需要的数据
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
		// 放入重载有需要的数据
		intent.putExtra("FlightListActivity.QUERY_KEY_EXTRA", flightNo);
		// MY_FOCUS is a String extra holding "true", not a boolean, so it must be read with
		// getStringExtra.
		intent.putExtra("FlightListActivity.MY_FOCUS", "true");

		// Started through mContext, so nothing is returned to this fragment.
		this.mContext.startActivity(intent);
	}
}
