/*
 * Runs the home screen: a news pager with a scrolling strip of clickable titles, a pager of the
 * logged-in user's followed flights that advances every five seconds, a flight-number search box,
 * airport and message buttons, and a sliding menu. onCreate wires views and listeners, restores
 * news cached in the activity's preferences, then starts network requests for fresh news, an
 * update check and a device token. onResume refreshes followed flights and the shake-feature check
 * whenever a user id is stored. Requests are ApiAsyncTask instances whose results arrive in
 * onTaskEnd; those held in fields are cancelled before replacement and in onDestroy. The update
 * flow compares packed version numbers, reuses a downloaded package when its version and
 * signatures match, and otherwise fetches it through DownloadManager.
 */
package com.obdelia.aps.main.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseSlidingActivity;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.activity.FlightMyFocusActivity;
import com.obdelia.aps.flt.adapter.FlightMyFocusAdapter;
import com.obdelia.aps.flt.dto.FlightMyFocusDto;
import com.obdelia.aps.flt.dto.FlightsByFlightNoDto;
import com.obdelia.aps.main.adapter.NewsFragmentAdapter;
import com.obdelia.aps.main.dto.DeviceTokenDto;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.dto.ActivitiesDto;
import com.obdelia.aps.set.dto.CheckUpdateDto;
import com.obdelia.aps.shakes.dto.ShakeActivityDto;
import com.obdelia.aps.shakes.dto.ShakeDto;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.user.activity.UserMsgCenterActivity;
import com.obdelia.aps.user.adapter.newFltFragmentAdapter;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.OperationFileHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Besides the many inline listeners, the activity itself handles clicks on the news-strip
 * TextViews built in initScrollView, recognised by their offset integer tags.
 */
public class HomeActivity extends BaseSlidingActivity implements OnClickListener {
	@InjectView(R.id.main_home_pvg_btn)
	private ImageView mBtnPvg;
	@InjectView(R.id.main_home_sha_btn)
	private ImageView mBtnSha;
	@InjectView(R.id.main_home_btn_add_flight)
	private ImageView mBtnAddFlight;
	@InjectView(R.id.main_home_menu_btn)
	private ImageView mBtnMenu;
	@InjectView(R.id.main_home_message_btn)
	private ImageView mBtnMessage;
	@InjectView(R.id.main_home_news_pager)
	private ViewPager mNewsViewPager;
	@InjectView(R.id.news_title)
	private TextView mNewsTitle;
	@InjectView(R.id.main_home_news_indicator)
	private CirclePageIndicator mNewsIndicator;
	@InjectView(R.id.main_home_new_message)
	private ImageView mNewMessage;
	@InjectView(R.id.main_home_news_scrollview)
	private HorizontalScrollView mNewsScrollView;
	@InjectView(R.id.main_home_news_layout)
	private LinearLayout mNewsLayout;
	@InjectView(R.id.edit_flight)
	private EditText mEditFlight;

	@InjectView(R.id.main_home_user_attention_pager)
	private ViewPager mgzViewPager;
	@InjectView(R.id.main_home_user_attention_indicator)
	private CirclePageIndicator mgzIndicator;

	public static final String GOTO_MSG_CENTER_EXTRA = "HomeActivity.GOTO_MSG_CENTER_EXTRA";
	public static final String MY_FLIGHT_REFRESH = "HomeActivity.MY_FLIGHT_REFRESH";

	public static final String PREFS_ACTIVITIES_DTO = "HomeActivity.PREFS_ACTIVITIES_DTO";

	/**
	 * Drives the news-strip scroll loop; onDestroy clears every callback on it.
	 */
	private final Handler mHandler = new Handler();
	private NewsFragmentAdapter mNewsFragmentAdapter;
	/**
	 * Created lazily by getFlightMyFocus or showFlightMyFocus and shared with the followed-flight
	 * pager, which wraps it in a fragment adapter.
	 */
	private FlightMyFocusAdapter mAdapter;

	private ApiAsyncTask<FlightMyFocusDto> mFlightMyFocusTask;
	private ActivitiesDto mActivitiesDto;

	private MyPreferences mMyPrefs;
	/**
	 * Activity-private preferences holding the cached news JSON and the first page of followed
	 * flights.
	 */
	private SharedPreferences mPrefs;

	private Gson mGson;

	private ApiAsyncTask<CheckUpdateDto> mCheckUpdateTask;
	private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;
	private ApiAsyncTask<ActivitiesDto> mNewsTask;
	private ApiAsyncTask<DeviceTokenDto> mDeviceTokenTask;
	private ApiAsyncTask<ShakeActivityDto> mShookTask;

	private BroadcastReceiver mBroadcastReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private Runnable ScrollRunnable;

	/**
	 * Set once the first pre-draw pass has started the scroll loop, so later initScrollView calls
	 * never start a second loop.
	 */
	private boolean hasMeasuredNews = false;
	/**
	 * True once news TextViews have been added to the strip; onResume only rebuilds the strip
	 * while this is false.
	 */
	private boolean hasNews = false;

	/**
	 * Only assigned here, so followed-flight requests always ask for index 0.
	 */
	private int mStartIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences and Gson are set up before the init calls, because initMyFocusFlight and
		// initRollingNews read them at once.
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mGson = new Gson();
		mPrefs = getPreferences(Context.MODE_PRIVATE);
		mTitle.setVisibility(View.GONE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Views injected with @InjectView are only usable after the content view is set, so the
		// init calls come after it.
		setContentView(R.layout.main_home_content_fragment);
		initTopButton();
		initAirportButton();
		initMyFocusFlight();
		initRollingNews();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Login success refreshes both the followed flights and the shake check; a push refresh
		// only updates the new-message dot.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (PushSerivce.ACTION_REFRESH.equals(action)) {
					setNewMsg();
				} else if (MY_FLIGHT_REFRESH.equals(action)) {
					getFlightMyFocus();
				} else if ("UserLoginActivity.ACTION_LOGIN_OK".equals(action)) {
					getFlightMyFocus();
					detectionShook();
				}
			}
		};

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PushSerivce.ACTION_REFRESH);
		intentFilter.addAction(MY_FLIGHT_REFRESH);
		intentFilter.addAction("UserLoginActivity.ACTION_LOGIN_OK");
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
		// Reuses the message button's handler, so a logged-out user is sent to login with a flag
		// to continue to the message centre.
		if (getIntent().getBooleanExtra(GOTO_MSG_CENTER_EXTRA, false)) {
			mBtnMessage.performClick();
		}
		doLegalNotice();

		// Any editor action, including the keyboard's search or done key, starts a search;
		// returning true consumes the event.
		mEditFlight.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				doSearch();
				return true;
			}
		});
		// The cached news shown by initRollingNews is replaced later if this request succeeds.
		loadNews();
		doCheckUpdate();
		doDeviceToken();
		PushSerivce.start(this);
	}

	/**
	 * Does nothing until news has been loaded; otherwise hands the whole news DTO as JSON plus the
	 * tapped index to the detail screen.
	 */
	public void onActivitiesClick(int position) {
		if (mActivitiesDto == null || mActivitiesDto.activityList == null) {
			return;
		}

		final Intent intent = new Intent(this, NewsActiviesActivity.class);

		intent.putExtra("NewsActiviesActivity.DTO_EXTRA", mGson.toJson(mActivitiesDto));
		intent.putExtra("NewsActiviesActivity.DTO_POS_EXTRA", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Strip tags are index plus 100, so a tag of 102 opens item 2.
		int i = (Integer) v.getTag();

		i = i - 100;
		onActivitiesClick(i);
	}

	private ActivitiesDto loadActivitiesDto() {
		// Returns null when nothing is stored or the stored JSON cannot be parsed, and the callers
		// treat null as "no news yet".
		final String json = mPrefs.getString(PREFS_ACTIVITIES_DTO, null);
		ActivitiesDto activitiesDto = null;
		if (json != null) {
			try {
				activitiesDto = mGson.fromJson(json, ActivitiesDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return activitiesDto;
	}

	private void initRollingNews() {
		mActivitiesDto = loadActivitiesDto();
		// Built even when the cache is empty; the adapter receives whatever loadActivitiesDto
		// returned, null included.
		mNewsFragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDto);
		mNewsViewPager.setAdapter(mNewsFragmentAdapter);

		mNewsIndicator.setViewPager(mNewsViewPager);
		mNewsIndicator.setPageColor(getResources().getColor(R.color.white));
		mNewsIndicator.setFillColor(getResources().getColor(R.color.green));
		mNewsIndicator.setStrokeWidth(0);
		mNewsIndicator.setSnap(true);

		mNewsIndicator.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mActivitiesDto == null || mActivitiesDto.activityList == null) {
					mNewsTitle.setText("");
					mNewsTitle.setTag(-1);
				} else {
					// Uses the item title when present, otherwise a numbered fallback title where
					// position 0 shows as item 1.
					if (!TextUtils.isEmpty(mActivitiesDto.activityList[position].title)) {
						mNewsTitle.setText(mActivitiesDto.activityList[position].title);
					} else {
						mNewsTitle.setText("机场新闻动态，第" + (position + 1) + "条");
					}
					// The tag records which item the title belongs to; -1 marks "no news" so the
					// title click does nothing.
					mNewsTitle.setTag(position);
				}
				// 第一页全屏可侧滑，其余页只能从边缘侧滑
				switch (position) {
				case 0:
					getSlidingMenu().setTouchModeAbove(1);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(0);
					break;
				}
			}
		});

		// Starts at 0 so the title points at the first page before any page change fires.
		mNewsTitle.setTag(0);
		mNewsTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Negative tags come from the no-news branch above and are ignored.
				int titlePos = (Integer) mNewsTitle.getTag();
				if (titlePos >= 0)
					onActivitiesClick(titlePos);
			}
		});
	}

	private void getFlightMyFocus() {
		if (mAdapter == null) {
			mAdapter = new FlightMyFocusAdapter(this);
		}

		// Without a stored user id nothing is fetched and the followed-flight area is hidden.
		if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
			doFlightMyFocus();
		} else {
			showEmptyHint(true);
		}
	}

	private void initMyFocusFlight() {
		mBtnAddFlight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, FlightMyFocusActivity.class));
			}
		});

		// Logged-out users get no request here; onResume repeats this check each time the screen
		// returns.
		if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
			getFlightMyFocus();
		}
	}

	private void initAirportButton() {
		// Both airport buttons open the same activity and differ only in the airport code saved to
		// preferences just before.
		mBtnSha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyPrefs.setAirport("SHA");
				startActivity(new Intent(HomeActivity.this, HomePvgAndShaActivity.class));
			}
		});
		mBtnPvg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyPrefs.setAirport("PVG");
				startActivity(new Intent(HomeActivity.this, HomePvgAndShaActivity.class));
			}
		});
	}

	private void initTopButton() {
		mBtnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Logged-out users go to login with an extra asking it to continue to the message centre;
		// logged-in users go straight there.
		mBtnMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
					startActivity(new Intent(getApplicationContext(), UserLoginActivity.class)
							.putExtra("UserLoginActivity.GOTO_MSG_CENTER_EXTRA", true));
				} else {
					startActivity(new Intent(getApplicationContext(), UserMsgCenterActivity.class));
				}
			}
		});
	}

	/**
	 * 用户的航班关注
	 */

	private void doFlightMyFocus() {
		// Only one followed-flight request runs at a time; an earlier one is cancelled before the
		// new one starts.
		cancelFlightMyFocusTask();
		mFlightMyFocusTask = new ApiAsyncTask<FlightMyFocusDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightMyFocusDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						// Always sends the start index, which stays 0, plus a flag marking the
						// request as coming from the home screen.
						urlVariables.put("startIndex", String.valueOf(mStartIndex));
						urlVariables.put("isFromHome", "true");
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightMyFocusDto result) {
						// Error responses and null results leave the current list as it is.
						if (result != null && TextUtils.isEmpty(result.error)) {
							fillFlightMyFocusAdapter(result);
							// Only the first page (start index 0 or 1) is cached, matching the
							// clear-and-refill rule in fillFlightMyFocusAdapter.
							if (result.startIndex <= 1) {
								saveFlightMyFocus(result);
							}
						}
					}
				}, null);
		mFlightMyFocusTask.execute(FlightMyFocusDto.class);
	}

	private void cancelFlightMyFocusTask() {
		if (mFlightMyFocusTask != null) {
			mFlightMyFocusTask.cancel();
			mFlightMyFocusTask = null;
		}
	}

	private void saveFlightMyFocus(FlightMyFocusDto flightMyFocus) {
		if (flightMyFocus != null) {
			String json = mGson.toJson(flightMyFocus);
			mPrefs.edit().putString("FlightMyFocusActivity.PREFS_FLIGHT_MY_FOCUS", json).commit();
		}
	}

	private void fillFlightMyFocusAdapter(FlightMyFocusDto flightMyFocus) {
		if (flightMyFocus != null) {
			// A start index of 0 or 1 means a first page, which replaces the list; later pages are
			// appended.
			if (flightMyFocus.startIndex <= 1) {
				mAdapter.clear();
			}
			// A null focusList adds nothing, but the pager is still rebuilt and the empty check
			// below still runs.
			if (flightMyFocus.focusList != null) {
				for (FlightMyFocusDto.Flight flight : flightMyFocus.focusList) {
					mAdapter.add(flight);
				}
			}
			mAdapter.notifyDataSetChanged();
			showFlightMyFocus();
		} else {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Passes true, which hides the area, when the adapter ended up with no flights.
		showEmptyHint(mAdapter.getCount() != 0 ? false : true);
	}

	
	
	private void showFlightMyFocus() {
		if (mAdapter == null) {
			mAdapter = new FlightMyFocusAdapter(this);
		}

		 // A new fragment adapter is built on each refresh so the pager picks up the changed
		 // flight list.
		 newFltFragmentAdapter nmAdapter = new newFltFragmentAdapter(
				 getSupportFragmentManager(), mAdapter);
		 mgzViewPager.setAdapter(nmAdapter);
         
		 mgzIndicator.setViewPager(mgzViewPager);
		 mgzIndicator.setPageColor(getResources().getColor(R.color.white));
		 mgzIndicator.setFillColor(getResources().getColor(R.color.green));
		 mgzIndicator.setStrokeWidth(0);
		 mgzIndicator.setSnap(true);
		// An empty list hides the followed-flight area; a non-empty one shows it and may start the
		// auto-advance loop.
		showEmptyHint(mAdapter.getCount() != 0 ? false : true);
	}

	/**
	 * 显示我的关注里面的航班轮回广告
	 * 
	 */
	boolean isHandler = false;
	private static Handler handler;

	private void showEmptyHint(boolean hide) {
		// The parameter means "hide": true makes the followed-flight area GONE, false makes it
		// VISIBLE.
		findViewById(R.id.main_home_user_attention).setVisibility(hide ? View.GONE : View.VISIBLE);

		// 轮回执行
		if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
			try {
				// isHandler lets the auto-advance loop start at most once per activity instance,
				// no matter how often the hint is updated.
				if (!isHandler) {
					isHandler = true;
					handler = new Handler();
					initRunnable();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ViewPager轮回播放部分
	 */
	protected void initRunnable() {
		viewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				// Reads the adapter count on every tick, so the loop follows the list as it grows
				// or shrinks.
				int nowIndex = mgzViewPager.getCurrentItem();
				int count = mgzViewPager.getAdapter().getCount();
				// Wraps to the first page after the last: with 3 pages, index 2 goes back to 0.
				if (nowIndex + 1 >= count) {
					mgzViewPager.setCurrentItem(0);
				} else
					mgzViewPager.setCurrentItem(nowIndex + 1);
				// Re-posts itself every 5000 ms; only onDestroy removes it.
				handler.postDelayed(viewpagerRunnable, 5000);
			}
		};
		handler.post(viewpagerRunnable);
	}

	private Runnable viewpagerRunnable;

	@Override
	protected void onResume() {
		super.onResume();

		// Builds the news strip only while no titles have been added, for example when the cache
		// was empty at start-up.
		if (!hasNews) {
			initScrollView();
		}

		// Each return to the screen refreshes followed flights and the shake check for a logged-in
		// user; otherwise the area is hidden.
		if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
			getFlightMyFocus();
			detectionShook();
		} else {
			showEmptyHint(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets a new intent to an already running instance open the message centre, just as
		// onCreate does for the first intent.
		if (intent.getBooleanExtra(GOTO_MSG_CENTER_EXTRA, false)) {
			mBtnMessage.performClick();
		}
	}

	private void initScrollView() {
		if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
			// One TextView per news item; an empty activityList adds none but still sets hasNews.
			for (int i = 0; i < mActivitiesDto.activityList.length; i++) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView txt = new TextView(this);
				// The tag is the index plus 100, which onClick subtracts again.
				txt.setTag(i + 100);
				txt.setText(mActivitiesDto.activityList[i].title);
				txt.setTextColor(Color.BLACK);
				txt.setLayoutParams(params);
				txt.setPadding(50, 0, 50, 0);
				txt.setOnClickListener(this);
				mNewsLayout.addView(txt);
			}
			hasNews = true;
		}

		// Widths are not known until layout, so the scroll loop is started from a pre-draw
		// callback instead of directly.
		ViewTreeObserver vtoLayout = mNewsLayout.getViewTreeObserver();
		vtoLayout.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mNewsLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				// The pre-draw listener removes itself on its first call. The hasMeasuredNews flag makes sure
				// only one scroll loop is ever started, even though initScrollView runs again on
				// onResume and after news loads.
				if (!hasMeasuredNews) {
					// 包含statusbar 高度
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

					hasMeasuredNews = true;

					ScrollRunnable = new Runnable() {
						@Override
						public void run() {
							// Widths are read on every tick because the strip can be rebuilt with
							// different titles after news loads.
							int widthNewsLayout = mNewsLayout.getMeasuredWidth();
							int widthNewsScrollView = mNewsScrollView.getMeasuredWidth();

							// With a zero width, for example an empty strip, the loop is not
							// rescheduled and stops.
							if (widthNewsLayout > 0) {
								mNewsLayout.scrollBy(1, 0);
								// When scrolled a full layout width, it jumps back past the
								// viewport: with layout 800 and viewport 300, scrollX goes from
								// 800 to -300, so the titles re-enter from the right edge.
								if (mNewsLayout.getScrollX() == widthNewsLayout) {
									mNewsLayout.scrollBy(-widthNewsLayout - widthNewsScrollView, 0);
								}
								// The delay between one-pixel steps comes from the preferences, so
								// it sets the scroll speed.
								mHandler.postDelayed(this, mMyPrefs.scrollTime);
							}
						}
					};
					mHandler.post(ScrollRunnable);
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the local receiver and cancels the field-held requests so no callback
		// reaches this finished activity.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask();
		cancelNewsTask();
		cancelCheckUpdateTask();
		cancelDeviceTokenTask();
		cancelShookTask();
		cancelFlightMyFocusTask();
		// Removes the scroll loop and any other callbacks posted on mHandler.
		mHandler.removeCallbacksAndMessages(null);
		if (handler != null) {
			handler.removeCallbacks(viewpagerRunnable);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the new-message dot each time the screen becomes visible, on top of the
		// push-refresh broadcast.
		setNewMsg();
	}

	private void setNewMsg() {
		mNewMessage.setVisibility(mMyPrefs.hasNewMsg() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// With the sliding menu open, back is left to the base class; otherwise it asks before
		// finishing.
		if (getSlidingMenu().isMenuShowing()) {
			super.onBackPressed();
		} else {
			doQuitQuery();
		}
	}

	private void doLegalNotice() {
		final SharedPreferences prefs = getSharedPreferences(LegalNoticeActivity.class.getName(), Context.MODE_PRIVATE);
		// The notice screen opens on every launch until its preferences record the agreed flag.
		if (!prefs.getBoolean("LegalNoticeActivity.PREF_LEGAL_NOTICE_AGREED", false)) {
			startActivity(new Intent(this, LegalNoticeActivity.class));
		}
	}

	private void doQuitQuery() {
		new AlertDialog.Builder(this).setMessage(R.string.main_home_exit_query).setPositiveButton(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.comm_btn_cancel, null).create().show();
	}

	/**
	 * 按航班号查询
	 */

	public void doSearch() {
		// Hides the keyboard and drops any earlier search before starting a new one.
		closeSoftKeypad();
		cancelSearchTask();

		// The query always uses today's date and whatever the user typed, even if empty.
		final String flightNo = mEditFlight.getText().toString();
		final String flightDate = DateUtils.formatDate(new Date());
		mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>(this, new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("flightNo", flightNo);
				urlVariables.put("flightDate", flightDate);
				urlVariables.put("startIndex", "");
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(FlightsByFlightNoDto result) {
				// Zero results show a message, one opens the detail screen and more open the list
				// screen.
				if (result != null && TextUtils.isEmpty(result.error)) {
					if (result.totalCount == 0) {
						showMessage(R.string.flt_query_no_result);
					} else if (result.totalCount == 1) {
						showFlightDetail(result);
					} else if (result.totalCount > 1) {
						showFlightList(result);
					}
				} else if (result != null && !TextUtils.isEmpty(result.error)) {
					showMessage(result.error);
				}
				// Cleared only after the branches above, because showFlightList reads the typed
				// flight number from this field.
				mEditFlight.setText("");
			}
		}, getString(R.string.flt_query_waiting));
		mSearchTask.execute(FlightsByFlightNoDto.class);
	}

	private void cancelSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	private void showFlightDetail(FlightsByFlightNoDto result) {
		final Intent intent = new Intent(this, FlightDetailActivity.class);
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", mGson.toJson(result));
		startActivity(intent);
	}

	private void showFlightList(FlightsByFlightNoDto result) {
		final Calendar today = Calendar.getInstance();
		final String flightNo = mEditFlight.getText().toString();
		final String flightDate = DateUtils.formatDate(today.getTime());
		final String flightWeek = getString(R.string.comm_today);
		final Intent intent = new Intent(this, FlightListActivity.class);
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", mGson.toJson(result));
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
		intent.putExtra("FlightListActivity.QUERY_KEY_EXTRA", flightNo);
		// Marks the list screen as opened from home, next to today's date, the "today" label and
		// the query text.
		intent.putExtra("FlightListActivity.HOME_INDEX", "true");
		startActivity(intent);
	}

	private void loadNews() {
		cancelNewsTask();

		mNewsTask = new ApiAsyncTask<ActivitiesDto>(this, new ApiAsyncTask.OnTaskEventListener<ActivitiesDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				// Requests the top news for all airports by leaving the airport empty.
				urlVariables.put("airport", "");
				urlVariables.put("infoType", "TOP");
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(ActivitiesDto result) {
				// Success with a list refreshes and caches the news; a server error is shown; a
				// null result is ignored and the old news stays.
				if (result != null && TextUtils.isEmpty(result.error) && result.activityList != null) {
					saveActivitiesDto(result);
				} else if (result != null && !TextUtils.isEmpty(result.error)) {
					showMessage(result.error);
				}
			}
		}, null);
		mNewsTask.execute(ActivitiesDto.class);
	}

	private void cancelNewsTask() {
		if (mNewsTask != null) {
			mNewsTask.cancel();
			mNewsTask = null;
		}
	}

	private void saveActivitiesDto(ActivitiesDto activitiesDto) {
		if (activitiesDto != null && activitiesDto.activityList != null) {
			// Caching the JSON lets the next launch show this news at once through
			// loadActivitiesDto.
			mPrefs.edit().putString(PREFS_ACTIVITIES_DTO, mGson.toJson(activitiesDto)).commit();

			mActivitiesDto = activitiesDto;
			mNewsFragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDto);
			mNewsViewPager.setAdapter(mNewsFragmentAdapter);
			// An empty list leaves the previous title text in place.
			if (mActivitiesDto.activityList.length > 0) {
				mNewsTitle.setText(mActivitiesDto.activityList[0].title);
			}

			// The strip is emptied before rebuilding so titles are not duplicated; the running
			// scroll loop keeps going and picks up the new width.
			mNewsLayout.removeAllViews();
			initScrollView();
		}
	}

	/**
	 * 检查更新
	 */

	private boolean isNewestVersion(String versionName) {
		// True only when the server's version packs to a larger number than the installed one, so
		// equal or older versions never prompt.
		return getVersionCode(getVersionName()) < getVersionCode(versionName);
	}

	private int getVersionCode(String versionName) {
		final Pattern pattern = Pattern.compile("V(\\d+)\\.(\\d+)\\.(\\d+)");
		final Matcher m = pattern.matcher(versionName);
		// Packs the three numbers after "V" as major shifted by 16, minor by 8, plus patch:
		// "V2.3.10" gives 131072 + 768 + 10 = 131850. A string without that pattern gives 0.
		return (m != null && m.find()) ? (Integer.parseInt(m.group(1)) << 16) + (Integer.parseInt(m.group(2)) << 8) + Integer.parseInt(m.group(3)) : 0;
	}

	private String getVersionName() {
		return MyApplication.getInstance().getVersionName();
	}

	private void showUpdate(final CheckUpdateDto result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.set_check_update_title).setMessage(result.releasNotes)
				.setPositiveButton(R.string.set_check_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							// A package that was already downloaded is installed directly;
							// otherwise the folder under external storage is deleted and a fresh
							// download starts.
							if (!doInstall(result)) {
								String sdPath = Environment.getExternalStorageDirectory() + "/rtmap";
								File file = new File(sdPath);
								OperationFileHelper.RecursionDeleteFile(file);
								doDownload(result);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// A forced update cannot be dismissed and gets no "later" button.
		if ("YES".equalsIgnoreCase(result.forceUpdate)) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton(R.string.set_check_update_later, null);
		}
		builder.create().show();
	}

	private void showInstall(final CheckUpdateDto result) {
		// Only forced updates get this non-cancelable dialog, which re-launches the installer each
		// time its button is pressed.
		if ("YES".equalsIgnoreCase(result.forceUpdate)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.set_check_update_title).setMessage(result.releasNotes)
					.setPositiveButton(R.string.comm_btn_install, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doInstall(result);
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	private void showDownloading(final CheckUpdateDto result, final long downloadId) {
		// Non-forced downloads show no dialog and register no completion receiver.
		if ("YES".equalsIgnoreCase(result.forceUpdate)) {
			AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.set_check_update_title).setMessage(R.string.set_check_update_downloading)
					.setCancelable(false).create();
			alert.show();
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Acts only on the completion broadcast for this download id; other downloads
					// finishing at the same time are ignored.
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && downloadId == intent.getLongExtra("extra_download_id", 0)) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadId);
						DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						Cursor cursor = dm.query(query);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								// Only a successful download leads to the install prompt; failures
								// leave the downloading dialog in place.
								if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
									showInstall(result);
								}
							}
							cursor.close();
						}
					}
				}
			}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	protected boolean doInstall(CheckUpdateDto result) {
		boolean installed = false;
		try {
			final File file = MyApplication.getInstance().getDownloadFile();
			// Returns false when no package has been downloaded, so showUpdate falls back to
			// downloading.
			if (file.exists()) {
				PackageInfo pi = this.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
				// The archive must report the version the server offered, compared ignoring case,
				// and carry this app's package name and signatures. Any exception, such as from an
				// archive that cannot be read, is logged and gives false.
				if (result.versonNo != null && result.versonNo.equalsIgnoreCase(pi.versionName) && hasOwnSignatures(pi)) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.setFlags(0x10000000);
					// The forced-update dialog is shown before the installer starts, so it is
					// still on screen if the user backs out of installing.
					showInstall(result);
					startActivity(intent);
					installed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installed;
	}

	private boolean hasOwnSignatures(PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
		// A missing archive, no signatures, or a different package name fails at once, before the
		// installed app is looked up.
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo own = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		// Compares the signatures as sets, so order and repeated entries do not matter, only that
		// both packages hold the same certificates.
		return own.signatures != null
				&& new HashSet<Signature>(Arrays.asList(own.signatures)).equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	}

	private void doDownload(final CheckUpdateDto result) throws Exception {
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result.downloadUrl));
		File file = MyApplication.getInstance().getDownloadFile();

		// An old file at the target path is deleted first so the download writes a new copy there.
		if (file.exists()) {
			file.delete();
		}
		request.setDestinationUri(Uri.fromFile(file));

		final long downloadId = dm.enqueue(request);
		// The download id is saved in preferences as well as passed on for the completion check.
		mMyPrefs.setDownloadId(downloadId);
		showDownloading(result, downloadId);
	}

	private void doCheckUpdate() {
		cancelCheckUpdateTask();
		mCheckUpdateTask = new ApiAsyncTask<CheckUpdateDto>(this, new ApiAsyncTask.OnTaskEventListener<CheckUpdateDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				// Reports the platform and installed version name; the reply decides whether the
				// update dialog appears.
				urlVariables.put("clientOs", "Android");
				urlVariables.put("versionName", getVersionName());
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(CheckUpdateDto result) {
				if (result != null && TextUtils.isEmpty(result.error)) {
					// A missing version in the reply, or one not newer than the installed app,
					// shows nothing.
					if (!TextUtils.isEmpty(result.versonNo) && isNewestVersion(result.versonNo)) {
						showUpdate(result);
					}
				}
			}
		}, null);
		mCheckUpdateTask.execute(CheckUpdateDto.class);
	}

	private void cancelCheckUpdateTask() {
		if (mCheckUpdateTask != null) {
			mCheckUpdateTask.cancel();
			mCheckUpdateTask = null;
		}
	}

	private void doDeviceToken() {
		// The token is requested only while none is stored; once saved, later launches skip the
		// request.
		if (TextUtils.isEmpty(mMyPrefs.getDeviceToken())) {
			cancelDeviceTokenTask();
			mDeviceTokenTask = new ApiAsyncTask<DeviceTokenDto>(this, new ApiAsyncTask.OnTaskEventListener<DeviceTokenDto>() {
				@Override
				public void prepareUrlVariables(Map<String, String> urlVariables) {
				}

				@Override
				public void onTaskBegin() {
				}

				@Override
				public void onTaskEnd(DeviceTokenDto result) {
					// Stored only when the reply has no error and a non-empty token.
					if (result != null && TextUtils.isEmpty(result.error) && !TextUtils.isEmpty(result.deviceToken)) {
						mMyPrefs.setDeviceToken(result.deviceToken);
					}
				}
			}, null);
			mDeviceTokenTask.execute(DeviceTokenDto.class);
		}
	}

	private void cancelDeviceTokenTask() {
		if (mDeviceTokenTask != null) {
			mDeviceTokenTask.cancel();
			mDeviceTokenTask = null;
		}
	}

	/**
	 * 摇一摇查看活动图片列表
	 */

	private void chackShook() {
		cancelShook();

		mShookTask = new ApiAsyncTask<ShakeActivityDto>(this, new ApiAsyncTask.OnTaskEventListener<ShakeActivityDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				// Sends the screen size from preferences, presumably so the server can match
				// images to it.
				MyApplication.getInstance();
				urlVariables.put("size", MyApplication.getInstance().getMyPrefs().getScreenSize());
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(ShakeActivityDto result) {
				if (result != null && TextUtils.isEmpty(result.error)) {
					// The result is kept on the application object for use elsewhere; any failure
					// clears it and passes false to showMeun.
					MyApplication.getInstance().sActDto = result;
					showMeun(true);

				} else {
					MyApplication.getInstance().sActDto = null;
					showMeun(false);
				}
			}
		}, null);
		mShookTask.execute(ShakeActivityDto.class);
	}

	private void cancelShook() {
		if (mShookTask != null) {
			mShookTask.cancel();
			mShookTask = null;
		}
	}

	private void detectionShook() {
		cancelShookTask();

		// Asks whether the shake feature is on; a "Y" reply goes on to fetch its activity list
		// through chackShook.
		final ApiAsyncTask<ShakeDto> mShookTask = new ApiAsyncTask<ShakeDto>(this, new ApiAsyncTask.OnTaskEventListener<ShakeDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("isOpen", "Y");
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(ShakeDto result) {
				if (result != null && TextUtils.isEmpty(result.error)) {

					// Any answer other than "Y", including empty, passes false to showMeun; error
					// replies change nothing.
					if (!TextUtils.isEmpty(result.isOpen) && "Y".equals(result.isOpen)) {

						chackShook();
					} else {
						showMeun(false);
					}
				}
			}
		}, null);
		mShookTask.execute(ShakeDto.class);
	}

	private void cancelShookTask() {
		if (mShookTask != null) {
			mShookTask.cancel();
			mShookTask = null;
		}
	}

}
