/*
 * Shows a paged list of flights for one date, either for a route or for a flight-number query,
 * starting from a first page passed in the intent as JSON. Pull-to-refresh and load-more re-run
 * one of two requests: the inherited route request, built by prepareUrlVariables and answered in
 * onTaskEnd, or doSearch. Both share mStartIndex, mFlightDate and mAdapter, and a failed page load
 * steps mStartIndex back. The previous-day and next-day buttons move mFlightDate within the
 * current Monday-to-Sunday week, reset to page 1 and query again. Tapping a row fetches that
 * flight's details and opens FlightDetailActivity.
 */
package com.obdelia.aps.flt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.flt.adapter.FlightListAdapter;
import com.obdelia.aps.flt.dto.FlightDetailDto;
import com.obdelia.aps.flt.dto.FlightsByCityDto;
import com.obdelia.aps.flt.dto.FlightsByFlightNoDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

/**
 * 航班列表
 */
public class FlightListActivity extends
		ApiActivity<FlightsByCityDto> implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * 第一页相关信息
	 */
	public static final String FIRST_PAGE_EXTRA = "FlightListActivity.FIRST_PAGE_EXTRA";

	/**
	 * 起飞机场
	 */
	public static final String ORI_AITPORT_CODE_EXTRA = "FlightListActivity.ORI_AITPORT_CODE_EXTRA";

	/**
	 * 降落机场
	 */
	public static final String DEST_AIRPORT_CODE_EXTRA = "FlightListActivity.DEST_AIRPORT_CODE_EXTRA";

	/**
	 * 起飞机场名称
	 */
	public static final String ORI_AIRPORT_NAME_EXTRA = "FlightListActivity.ORI_AIRPORT_NAME_EXTRA";

	/**
	 * 降落机场名称
	 */
	public static final String DEST_AIRPORT_NAME_EXTRA = "FlightListActivity.DEST_AIRPORT_NAME_EXTRA";

	/**
	 * flag for from home page index  
	 */
	public static final String HOME_INDEX = "FlightListActivity.HOME_INDEX";

	/**
	 * 航班日期
	 */
	public static final String FLIGHT_DATE_EXTRA = "FlightListActivity.FLIGHT_DATE_EXTRA";
	
	/**
	 * 航班星期
	 */
	public static final String FLIGHT_WEEK_EXTRA = "FlightListActivity.FLIGHT_WEEK_EXTRA";

	/**
	 * 查询关键字
	 */
	public static final String QUERY_KEY_EXTRA = "FlightListActivity.QUERY_KEY_EXTRA";
	
	/**
	 * Only whether this extra is present matters (any non-null value): it hides the date-paging
	 * layout, shows the today layout and titles the screen with the route.
	 */
	public static final String HOT_LINE = "FlightListActivity.HOT_LINE";
	
	/**
	 * Any non-null value clears the airport filter that doSearch sends.
	 */
	public static final String MY_FOCUS = "FlightListActivity.MY_FOCUS";
	
	/**
	 * Any non-null value titles the screen "origin-destination" but keeps the date-paging layout.
	 */
	public static final String CITY_LINE = "FlightListActivity.CITY_LINE";

	/**
	 * 当前航班班期为今日的布局
	 */
	@InjectView(R.id.flt_list_today_layout)
	private LinearLayout mLayoutToday;

	/**
	 * 当前航班班期为其他日期的布局
	 */
	@InjectView(R.id.flt_list_date_layout)
	private LinearLayout mLayoutDate;

	/**
	 * 航班日期
	 */
	@InjectView(R.id.flightDate)
	private TextView mTextFlightDate;
	
	/**
	 * Airport sent with the flight-number search. It is empty when opened with MY_FOCUS or
	 * HOME_INDEX, otherwise it is the airport stored in preferences.
	 */
	private String mCurAirport;

	/**
	 * 当前航班班期为今日的标题
	 */
	@InjectView(R.id.flight_today)
	private TextView mTextToday;

	/**
	 * 前一天的按钮
	 */
	@InjectView(R.id.btnLastDay)
	private TextView mBtnLastDay;

	/**
	 * 后一天的按钮
	 */
	@InjectView(R.id.btnNextDay)
	private TextView mBtnNextDay;

	/**
	 * 航班列表
	 */
	@InjectView(R.id.list)
	private XListView mListView;

	/**
	 * 启始机场
	 */
	private String mOriAirportCode;

	/**
	 * 目标机场
	 */
	private String mDesAirportCode;

	/**
	 * 启始机场
	 */
	private String mOriAirportName;

	/**
	 * 目标机场
	 */
	private String mDesAirportName;

	/**
	 * 航班日期
	 */
	private String mFlightDate;

	/**
	 * 查询关键字
	 */
	private String mQueryKey;

	/**
	 * 启始页索引
	 */
	private int mStartIndex;

	/**
	 * 第一页的相关信息
	 */
	private FlightsByCityDto mFirstPage;

	/**
	 * 适配器
	 */
	private FlightListAdapter mAdapter;

	/**
	 * Holds at most one detail request; doDetailTask and onDestroy cancel it and clear the field.
	 */
	private ApiAsyncTask<FlightDetailDto> mDetailTask;

	/**
	 * Holds at most one flight-number search; doSearch and onDestroy cancel it before it is
	 * replaced or the screen ends.
	 */
	private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;
	
	private MyPreferences mMyPrefs;

	/**
	 * 构造函数
	 */
	public FlightListActivity() {
		// Tells ApiActivity the result type that the inherited onTaskEnd receives for route
		// queries.
		super(FlightsByCityDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		// 获取Intent数据
		mFirstPage = new Gson().fromJson(getIntent().getStringExtra(
				FlightListActivity.FIRST_PAGE_EXTRA), FlightsByCityDto.class);
		mOriAirportCode = getIntent().getStringExtra(
				FlightListActivity.ORI_AITPORT_CODE_EXTRA);
		mDesAirportCode = getIntent().getStringExtra(
				FlightListActivity.DEST_AIRPORT_CODE_EXTRA);
		mOriAirportName = getIntent().getStringExtra(
				FlightListActivity.ORI_AIRPORT_NAME_EXTRA);
		mDesAirportName = getIntent().getStringExtra(
				FlightListActivity.DEST_AIRPORT_NAME_EXTRA);
		mFlightDate = getIntent().getStringExtra(
				FlightListActivity.FLIGHT_DATE_EXTRA);
		String flightWeek = getIntent().getStringExtra(
				FlightListActivity.FLIGHT_WEEK_EXTRA);
		mQueryKey = getIntent().getStringExtra(
				FlightListActivity.QUERY_KEY_EXTRA);
		// FIRST_PAGE_EXTRA is required: startIndex here, and later flightList and pageCount, are
		// read from the parsed page without a null check.
		mStartIndex = mFirstPage.startIndex;

		// This title is overwritten below when HOT_LINE or CITY_LINE is present.
		mTextTitle.setText(R.string.flt_list);

		// 设置画面内容
		this.setContentView(R.layout.flt_list);

		if (getIntent().getStringExtra(HOT_LINE) != null) {
			mLayoutDate.setVisibility(View.GONE);
			mLayoutToday.setVisibility(View.VISIBLE);
			mTextTitle.setText(mOriAirportName + "-" + mDesAirportName);
		}
		
		if (getIntent().getStringExtra(CITY_LINE) != null) {
			mTextTitle.setText(mOriAirportName + "-" + mDesAirportName);
		}
		
		// MY_FOCUS is checked before HOME_INDEX, but both give an empty airport, so their order
		// does not change the result.
		if (getIntent().getStringExtra(MY_FOCUS) != null) {
			mCurAirport = "";
		} else if (getIntent().getStringExtra(HOME_INDEX) != null) {
			mCurAirport = "";
		} else {
			mCurAirport = mMyPrefs.getAirport();
		}

		mBtnLastDay.setOnClickListener(this);
		mBtnNextDay.setOnClickListener(this);

		// mFlightDate must be a non-null "yyyy-MM-dd" string. Parts 1 and 2 form "MM.dd", which is
		// followed by the weekday text taken from the intent.
		String[] dates = mFlightDate.split("-");
		String _date = dates[1] + "." + dates[2];
		mTextFlightDate.setText(_date + flightWeek);
		mTextToday.setText("日期：" + mFlightDate);

		// 设置适配器
		mAdapter = new FlightListAdapter(this, mQueryKey);

		// 设置内容
		for (final FlightsByCityDto.Flight flight : mFirstPage.flightList) {
			mAdapter.add(flight);
		}

		// 设置列表
		mListView.setPageCount(mFirstPage.pageCount);
		// Pages are numbered from 1, so the list asks for the page after the one already shown.
		mListView.setNextPage(mFirstPage.startIndex + 1);
		mListView.setAdapter(mAdapter);
		
		// 滚动时暂停图片加载
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true);
		// With the arguments false and true, images keep loading during a touch scroll and pause
		// only during a fling.
		mListView.setOnScrollListener(listener);

		// 设置点击事件
		mListView.setOnItemClickListener(this);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always reloads page 1, and onTaskEnd or the search callback clears the
				// adapter when that page arrives.
				mStartIndex = 1;
				// A non-empty query key selects the flight-number search; otherwise the inherited
				// route request runs with prepareUrlVariables.
				if (!TextUtils.isEmpty(mQueryKey)) {
					doSearch();
				} else {
					execute();
				}
			}

			@Override
			public void onLoadMore() {

				// Returns early while the inherited request is running, so a second load-more
				// cannot advance mStartIndex again before the first page arrives.
				if (isExecuting()) {
					return;
				}
				// 页数+1
				mStartIndex++;
				if (!TextUtils.isEmpty(mQueryKey)) {
					doSearch();
				} else {
					execute();
				}

			}
		});

		mListView.setPullLoadEnable(true);

		// 控制前一天/后一天按钮的显示
		showAndhide();
		this.showTracker(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消正在执行中的任务
		cancelDetailTask();
		cancelSearchTask();
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("oriAirport", this.mOriAirportCode); // 启始机场
		urlVariables.put("desAirport", this.mDesAirportCode); // 目标机场
		urlVariables.put("flightDate", this.mFlightDate);
		// Sends the current page number, which is set by refresh, load-more or a day change.
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(FlightsByCityDto result) {
		if (result != null && TextUtils.isEmpty(result.error)) {

			// Page 1 replaces the list, as after a refresh or a day change; later pages are
			// appended.
			if (result.startIndex <= 1) {
				mAdapter.clear();
			}

			// 设置内容
			if (result.flightList != null) {
				for (final FlightsByCityDto.Flight flight : result.flightList) {
					mAdapter.add(flight);
				}
			}
			mListView.setPageCount(result.pageCount);
			mListView.setNextPage(result.startIndex + 1);
			mAdapter.notifyDataSetChanged();

		} else if (mStartIndex > 1) {
			mStartIndex--;
		}

		// Both list indicators stop whatever the result, so a failed request does not leave a
		// spinner running.
		onLoad();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转到详细信息界面
		if (position > 0) {
			// XListView puts its header at position 0, so adapter item n is at list position n+1,
			// and taps on the header are ignored.
			doDetailTask(((FlightsByCityDto.Flight) mAdapter.getItem(position - 1)).flightId);
		}
	}

	/**
	 * 执行航班详细查询任务
	 */
	private void doDetailTask(final long flightId) {
		// 取消正在执行中的任务
		cancelDetailTask();

		// 启动航班详细查询任务
		mDetailTask = new ApiAsyncTask<FlightDetailDto>(
				this,
				new ApiAsyncTask.OnTaskEventListener<FlightDetailDto>() {

					@Override
					public void prepareUrlVariables(
							Map<String, String> urlVariables) {
						urlVariables.put("flightId", String.valueOf(flightId));
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightDetailDto result) {
						// A null result shows nothing; an error text is shown as a message and no
						// screen is opened.
						if (result != null
								&& TextUtils.isEmpty(result.error)) {
							showFlightDetail(result);
						} else if (result != null
								&& !TextUtils.isEmpty(result.error)) {
							showMessage(result.error);
						}
					}
				}, getString(R.string.flt_query_waiting));
		mDetailTask.execute( FlightDetailDto.class);
	}

	/**
	 * 取消航班详细查询任务
	 */
	private void cancelDetailTask() {
		if (mDetailTask != null) {
			mDetailTask.cancel();
			mDetailTask = null;
		}
	}

	/**
	 * 执行航班查询任务
	 */
	public void doSearch() {

		// Without a query key there is no flight number to search, so the call does nothing.
		if (TextUtils.isEmpty(mQueryKey)) {
			return;
		}

		// 取消正在执行中的任务
		cancelSearchTask();

		// 启动航班查询任务
		mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>(
				this,
				new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {

					@Override
					public void prepareUrlVariables(
							Map<String, String> urlVariables) {
						urlVariables.put("flightNo", mQueryKey);
						urlVariables.put("flightDate", mFlightDate);
						urlVariables.put("startIndex",
								String.valueOf(mStartIndex));
						// mCurAirport is never null: it is either an empty string or the
						// preference value.
						urlVariables.put("airport", mCurAirport);
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightsByFlightNoDto result) {
						if (result != null && TextUtils.isEmpty(result.error)) {

							if (result.startIndex <= 1) {
								mAdapter.clear();
							}

							Gson gson = new Gson();
							// 设置内容
							if (result.flightList != null) {
								// Each flight-number result is turned into the route list's Flight
								// type by a Gson JSON round trip. Fields whose JSON names match
								// are copied, and the rest keep Gson's defaults, so one adapter
								// type can show both kinds of result.
								for (final FlightsByFlightNoDto.Flight baseFlight : result.flightList) {
									String jsonString = gson.toJson(baseFlight);
									FlightsByCityDto.Flight flight = gson
											.fromJson(jsonString,
													FlightsByCityDto.Flight.class);
									mAdapter.add(flight);
								}
							}

							mListView.setPageCount(result.pageCount);
							mListView.setNextPage(result.startIndex + 1);
							mAdapter.notifyDataSetChanged();
						} else if (mStartIndex > 1) {
							mStartIndex--;
						}

						onLoad();
					}
				}, null);
		mSearchTask.execute(FlightsByFlightNoDto.class);
	}

	/**
	 * 取消航班基础查询任务
	 */
	private void cancelSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	/**
	 * 显示航班详细信息
	 * 
	 * @param flight
	 */
	private void showFlightDetail(final FlightDetailDto flight) {
		// 跳转到详细信息界面
		Intent intent = new Intent(this, FlightDetailActivity.class);

		// 复制航班详细信息文字列
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", new Gson()
				.toJson(flight));

		startActivity(intent);
	}

	/**
	 * 该函数用于从Date类型转为星期几
	 * 
	 * @param dt
	 */
	public static int getWeekByDate(java.util.Date dt) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); Monday gives 1 and Sunday counts as 7.
		week = week - 1;

		// Only Sunday (1 - 1 = 0) reaches this branch; Saturday gives 7 - 1 = 6.
		if (week <= 0) {
			week = 7;
		}
		return week;
	}
	
	public void showAndhide() {
		
		// One day is 86,400,000 ms. It fits in an int, but the products below are still computed
		// in int before the long addition.
		final long millseconds = 1 * 24 * 60 * 60 * 1000;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new java.util.Date();
		int weekIndex = getWeekByDate(date);
		String s_today = DateUtils.formatDate(date);
		Date today = new java.util.Date();
		try {
			date = sdf.parse(mFlightDate);
			// Re-parsing today's formatted date drops the time of day, so the flight date and
			// today are both compared at midnight.
			today = sdf.parse(s_today);
		} catch (ParseException e) {

			// If parsing fails, date and today both keep the current instant, and the buttons are
			// judged from that.
			e.printStackTrace();
		}

		Calendar day = Calendar.getInstance();
		day.setTime(date);
		
		// Keeps day paging inside the current Monday-to-Sunday week. weekIndex is today's
		// DAY_OF_WEEK minus one, with Sunday counted as 7. Take a Wednesday (weekIndex 3):
		// the back button hides once the flight date is at or before today minus 2 days (Monday).
		// The forward button hides once the flight date is at or after today plus 4 days (Sunday).
		if (date.getTime() + (weekIndex - 1) * millseconds <= today.getTime()) {
			this.mBtnLastDay.setVisibility(View.INVISIBLE);
		} else {
			this.mBtnLastDay.setVisibility(View.VISIBLE);
		}
		
		// On a Sunday (weekIndex 7) the offset is zero, so the forward button hides for today or
		// later. On a Monday (weekIndex 1) it hides from six days ahead.
		if (date.getTime() - (7 - weekIndex) * millseconds >= today.getTime()) {
			this.mBtnNextDay.setVisibility(View.INVISIBLE);
		} else {
			this.mBtnNextDay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new java.util.Date();
		int weekIndex = getWeekByDate(date);
		String s_today = DateUtils.formatDate(date);
		Date today = new java.util.Date();
		long millseconds = 1 * 24 * 60 * 60 * 1000;
		try {
			date = sdf.parse(mFlightDate);
			today = sdf.parse(s_today);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Going back happens only while its button is visible, so a tap cannot move the date
		// before this week's Monday.
		if (v == mBtnLastDay && mBtnLastDay.getVisibility() == View.VISIBLE) {

			// date is midnight from the parse, so subtracting 24 hours lands on the previous
			// calendar day, which formatDate then writes back to mFlightDate.
			date.setTime(date.getTime() - 1 * 24 * 60 * 60 * 1000);
			mFlightDate = DateUtils.formatDate(date);

			Calendar day = Calendar.getInstance();
			day.setTime(date);

			int weekNameRes = DateUtils.getWeekNameRes(day);
			String[] dates = mFlightDate.split("-");
			String _date = dates[1] + "." + dates[2];

			mTextFlightDate.setText(_date
					+ getResources().getString(weekNameRes));
			// A new day always starts again from page 1, so the callback clears the old list.
			mStartIndex = 1;

			// Uses the same lower-bound rule as showAndhide. After stepping back the forward
			// button is always shown, because the date has just moved earlier.
			if (date.getTime() + (weekIndex - 1) * millseconds <= today
					.getTime()) {
				this.mBtnLastDay.setVisibility(View.INVISIBLE);
				this.mBtnNextDay.setVisibility(View.VISIBLE);
			} else {
				this.mBtnLastDay.setVisibility(View.VISIBLE);
				this.mBtnNextDay.setVisibility(View.VISIBLE);
			}
			
			// Chooses between the flight-number search and the route request in the same way as
			// refresh and load-more.
			if (!TextUtils.isEmpty(mQueryKey)) {
				doSearch();
			} else {
				execute();
			}

		} else if (v == mBtnNextDay) {

			// Adds one day to midnight, so the next day is written to mFlightDate and shown as
			// "MM.dd" plus the weekday name from DateUtils.
			date.setTime(date.getTime() + 1000 * 60 * 60 * 24);
			mFlightDate = DateUtils.formatDate(date);

			Calendar day = Calendar.getInstance();
			day.setTime(date);

			int weekNameRes = DateUtils.getWeekNameRes(day);
			
			String[] dates = mFlightDate.split("-");
			String _date = dates[1] + "." + dates[2];

			mTextFlightDate.setText(_date
					+ getResources().getString(weekNameRes));
			mStartIndex = 1;

			// Uses the same upper-bound rule as showAndhide. After stepping forward the back
			// button is always shown.
			if (date.getTime() - (7 - weekIndex) * millseconds >= today
					.getTime()) {
				this.mBtnNextDay.setVisibility(View.INVISIBLE);
				this.mBtnLastDay.setVisibility(View.VISIBLE);
			} else {
				this.mBtnNextDay.setVisibility(View.VISIBLE);
				this.mBtnLastDay.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(mQueryKey)) {
				doSearch();
			} else {
				execute();
			}
		}

	}

}
