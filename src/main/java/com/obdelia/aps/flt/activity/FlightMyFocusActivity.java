/*
 * Shows the signed-in user's followed flights in a pull-to-refresh, paged list and opens a
 * flight's detail screen when a row is tapped. On start, a signed-in user first sees the first
 * page cached as JSON in this activity's preferences. A network reload from page 1 is then started
 * through the inherited request, whose URL reads mStartIndex in prepareUrlVariables and whose
 * result comes back in onTaskEnd. Pages with startIndex above 1 are appended to the list, and only
 * page 1 is cached. The top-right button toggles an add-focus panel holding a two-tab view pager.
 * Local broadcasts for refresh or login reload page 1.
 */
package com.obdelia.aps.flt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.widget.MyViewPager;
import com.obdelia.aps.flt.adapter.FlightAddFocusQueryFragmentAdapter;
import com.obdelia.aps.flt.adapter.FlightMyFocusAdapter;
import com.obdelia.aps.flt.dto.FlightMyFocusDetailDto;
import com.obdelia.aps.flt.dto.FlightMyFocusDto;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class FlightMyFocusActivity extends
		ApiBottomTabActivity<FlightMyFocusDto> implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Local broadcast action that makes a running instance recheck the sign-in hint and reload
	 * from page 1.
	 */
	public static final String ACTION_REFRESH = "FlightMyFocusActivity.ACTION_REFRESH";

	@InjectView(R.id.list)
	private XListView mListView;
	
	private MyPreferences mMyPrefs;
	private SharedPreferences mPrefs;
	private Gson mGson;
	/**
	 * Preferences key for the JSON copy of the last successfully loaded first page.
	 */
	public static final String PREFS_FLIGHT_MY_FOCUS = "FlightMyFocusActivity.PREFS_FLIGHT_MY_FOCUS";

	private FlightMyFocusAdapter mAdapter;
	
	/**
	 * One-based page number sent as startIndex: reset to 1 on refresh, raised on load-more, and
	 * lowered again when a later page fails.
	 */
	private int mStartIndex;
	/**
	 * Holds at most one detail request; any running one is cancelled before a new one starts and
	 * in onDestroy.
	 */
	private ApiAsyncTask<FlightMyFocusDetailDto> mFocusDetailTask;
	
	@InjectView(R.id.unregister_hint)
	private FrameLayout mUnregisterHint;
	@InjectView(R.id.my_focus_empty)
	private ImageView mFocusEmpty;
	@InjectView(R.id.delete)
	private ImageView mDelete;
	@InjectView(R.id.register)
	private TextView mRegister;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	
	//begin using the view pager
	private HorizontalScrollView mTabContainer;
	private TextView mTopButton1;
	private TextView mTopButton2;
	private TextView mTabBtnSelect1;
	private TextView mTabBtnSelect2;
	/**
	 * Each button's index here is also its click tag and its pager position.
	 */
	private TextView[] mTopButtons;
	private MyViewPager mViewPager;
	
	private FlightAddFocusQueryFragmentAdapter mFlightQueryFragmentAdapter;
	@InjectView(R.id.focus_content)
	private FrameLayout mFocusContent;
	//end using the view pager 
	
	private boolean mAddFocusPanelVisible = false;
	/**
	 * Hidden until the top-right button opens it; showAddFocusPanel switches it.
	 */
	private View mAddFocusView = null;
	
	public FlightMyFocusActivity() {
		super(FlightMyFocusDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mPrefs = getPreferences(MODE_PRIVATE);
		mGson = new Gson();

		initTitle();
		setContentView(R.layout.flt_my_focus);
		setSelectedBottomTabItem(1);

		
		//add the add focus panel
		mAddFocusView = findViewById(R.id.add_focus_panel);
		mAddFocusView.setVisibility(View.GONE);
		
		//get the views
		mTabContainer = (HorizontalScrollView) mAddFocusView.findViewById(R.id.tab_container);
		mTopButton1 = (TextView) mAddFocusView.findViewById(R.id.tab_btn1);
		mTopButton2 = (TextView) mAddFocusView.findViewById(R.id.tab_btn2);
		mTabBtnSelect1 = (TextView) mAddFocusView.findViewById(R.id.tab_btn_select1);
		mTabBtnSelect2 = (TextView) mAddFocusView.findViewById(R.id.tab_btn_select2);
		mViewPager = (MyViewPager) mAddFocusView.findViewById(R.id.viewpager);
		
		mTopButtons = new TextView[] { mTopButton1, mTopButton2 };
		for (int i = 0; i < mTopButtons.length; i++) {
			// The tag carries the index, so one listener type can turn any tab click into a pager
			// page.
			mTopButtons[i].setTag(Integer.valueOf(i));
			mTopButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});
		}
		
		//init the adapter to the viewpager, replace using the set fragment
		mFlightQueryFragmentAdapter = new FlightAddFocusQueryFragmentAdapter(
				getSupportFragmentManager(),this);
		mViewPager.setAdapter(mFlightQueryFragmentAdapter);
		// Keeps the tab highlight in step when the user swipes the pager instead of tapping a tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		setCurrentTab(0);
		
		
		mAdapter = new FlightMyFocusAdapter(this);
		mListView.setAdapter(mAdapter);
		
		System.out.println(mAdapter.getCount());
		// With no cache, loadFlightMyFocus returns null, and fillAdapter(null) still shows the
		// empty hint because the adapter has no items.
		if (!TextUtils.isEmpty(mMyPrefs.getUserId()))
			fillAdapter(loadFlightMyFocus());
		else
			showEmptyHint(true);
		
		// Image loading keeps going during a normal scroll and pauses only during a fling.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
		mListView.setOnScrollListener(listener);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Page 1 makes fillAdapter clear the old rows before adding the new ones.
				mStartIndex = 1;
				execute();
			}

			@Override
			public void onLoadMore() {
				// Load-more requests are ignored while one is running, so the same next page is
				// not skipped by raising mStartIndex twice.
				if (!isExecuting()) {
					mStartIndex++;
					execute();
				}
			}
		});
		mListView.setPullLoadEnable(true);

		// The network reload runs after the cached fill, so cached rows stay on screen until page
		// 1 comes back and replaces them.
		if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
			mStartIndex = 1;
			execute();
			showProgressBar(true);
		}
		
		showUnregisterHint(TextUtils.isEmpty(mMyPrefs.getUserId()));
		mDelete.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		
		// 广播接收者
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Serves both refresh and login broadcasts: a login may have set the user id, so the hint
		// is recomputed before page 1 is reloaded.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showUnregisterHint(TextUtils.isEmpty(mMyPrefs.getUserId()));
				mStartIndex = 1;
				execute();
				showProgressBar(true);
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH);
		// Matched as an exact string, so a sender must broadcast this same action text.
		intentFilter.addAction("UserLoginActivity.ACTION_LOGIN_OK");
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
		
	}

	private void initTitle() {
		showTracker(true);
		
		mTextTitle.setText(R.string.flt_my_focus);
		
		//begin modify top right button layout
		mBtnTopRight.setBackgroundResource(R.drawable.focus_iconadd);
		// The cast expects the button's parent to be a LinearLayout; any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnTopRight.getLayoutParams();
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.comm_margin_xxl);
		mBtnTopRight.setLayoutParams(params);
		
		mBtnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(mAddFocusPanelVisible){
						showAddFocusPanel(false);
					}else{
						showAddFocusPanel(true);
					}
			}
		});
		//end modify the top right button 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDetailTask();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(FlightMyFocusDto result) {
		showProgressBar(false);
		// A result counts as good only when it is non-null and its error is empty. totalCount then
		// decides the empty image, overriding what fillAdapter set from the adapter count.
		if (result != null && TextUtils.isEmpty(result.error)) {
			fillAdapter(result);
			if (result.startIndex <= 1)
				saveFlightMyFocus(result);
			if(result.totalCount != 0)
				mFocusEmpty.setVisibility(View.GONE);
			else {
				mFocusEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			mFocusEmpty.setVisibility(View.VISIBLE);
			// A failed load-more gives back its page so the next attempt asks for it again.
			if (mStartIndex > 1)
				mStartIndex--;
		}
		// Runs on success and on failure so the list's refresh and load-more indicators always
		// stop.
		onLoad();
	}

	private void fillAdapter(FlightMyFocusDto flightMyFocus) {
		if (flightMyFocus != null) {
			// Page 1 replaces the list and later pages append. For example, a startIndex 2 reply
			// with 10 flights on top of 10 rows gives 20.
			if (flightMyFocus.startIndex <= 1)
				mAdapter.clear();
			
			if (flightMyFocus.focusList != null) {
				for (FlightMyFocusDto.Flight flight : flightMyFocus.focusList)
					mAdapter.add(flight);
			}
			
			mListView.setPageCount(flightMyFocus.pageCount);
			// The list is told the page after this one. For example, a reply with startIndex 3
			// sets next page 4.
			mListView.setNextPage(flightMyFocus.startIndex + 1);
			mAdapter.notifyDataSetChanged();
		}
		// Judged from the adapter rather than the reply, so a null reply still updates the hint.
		if(mAdapter.getCount() == 0)
			showEmptyHint(true);
		else 
			showEmptyHint(false);
	}
	
	private FlightMyFocusDto loadFlightMyFocus() {
		// Missing, empty or unparseable JSON gives null, and a parse error is only printed.
		String json = mPrefs.getString(PREFS_FLIGHT_MY_FOCUS, null);
		if (!TextUtils.isEmpty(json)) {
			try {
				return mGson.fromJson(json, FlightMyFocusDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void saveFlightMyFocus(FlightMyFocusDto flightMyFocus) {
		if (flightMyFocus != null) {
			String json = mGson.toJson(flightMyFocus);
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored.
			mPrefs.edit().putString(PREFS_FLIGHT_MY_FOCUS, json).commit();
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is XListView's pull-to-refresh header, so the adapter index is position - 1.
		// Tapping position 3, for example, opens adapter item 2.
		if (position > 0)
			doFocusDetailTask(mAdapter.getItem(position - 1));
	}

	private void doFocusDetailTask(final FlightMyFocusDto.Flight focusFlight) {
		cancelDetailTask();
		mFocusDetailTask = new ApiAsyncTask<FlightMyFocusDetailDto>(this, new ApiAsyncTask.OnTaskEventListener<FlightMyFocusDetailDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("flightId", String.valueOf(focusFlight.flightId));
			}
			
			@Override
			public void onTaskBegin() {
		
			}

			@Override
			public void onTaskEnd(FlightMyFocusDetailDto result) {
				// A null result is dropped silently, and a non-empty error is shown as a message.
				if (result != null && TextUtils.isEmpty(result.error)) {
					showFlightDetail(result);
				} else if (result != null && !TextUtils.isEmpty(result.error)) {
					showMessage(result.error);
				}
			}
		}, getString(R.string.comm_msg_waiting));
		mFocusDetailTask.execute(FlightMyFocusDetailDto.class);
	}
	
	private void cancelDetailTask() {
		if (mFocusDetailTask != null) {
			mFocusDetailTask.cancel();
			mFocusDetailTask = null;
		}
	}
	
	private void showFlightDetail(FlightMyFocusDetailDto focusDetail) {
		Intent intent = new Intent(this, FlightDetailActivity.class);
		// The detail travels as a JSON string, so the receiving screen has to parse it back with
		// Gson.
		intent.putExtra("FlightDetailActivity.FOCUS_DETAIL_EXTRA", new Gson().toJson(focusDetail));
		intent.putExtra("FlightDetailActivity.FLIGHT_FOCUS_FLAG", true);
		startActivity(intent);
	}

	private void showEmptyHint(boolean empty) {
		if (empty)
			mFocusEmpty.setVisibility(View.VISIBLE);
		else{
			// A non-empty list also closes the add-focus panel.
			showAddFocusPanel(false);
			mFocusEmpty.setVisibility(View.GONE);
		}
	}
	
	private void showUnregisterHint(boolean show) {
		if (show)
			mUnregisterHint.setVisibility(View.VISIBLE);
		else
			mUnregisterHint.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Hides the sign-in hint only until the next login or refresh broadcast recomputes it.
		if (v == mDelete) {
			showUnregisterHint(false);
		} else if (v == mRegister){
			startActivity(new Intent(this, UserLoginActivity.class)
				.putExtra("UserLoginActivity.HAS_BACK_BTN_EXTRA", true)
				.putExtra("UserLoginActivity.NO_BOTTOM_TAB_EXTRA", true));
		}
	}

	/**
	 * true opens the panel and swaps the add icon for an OK text label. false restores the icon
	 * and shows the empty image only when the list has no rows.
	 */
	private void showAddFocusPanel(boolean isNewUser){
		if(isNewUser){
			//show the add focus panel
			mAddFocusPanelVisible = true;
			mBtnTopRight.setBackgroundDrawable(null);
			mBtnTopRight.setText(R.string.comm_ok);
			mAddFocusView.setVisibility(View.VISIBLE);
			mFocusEmpty.setVisibility(View.GONE);
		}else{
			//not show the add focus panel
			mAddFocusView.setVisibility(View.GONE);
			mAddFocusPanelVisible = false;
			mBtnTopRight.setBackgroundResource(R.drawable.focus_iconadd);
			mBtnTopRight.setText("");
			if(mAdapter.getCount() == 0)
				mFocusEmpty.setVisibility(View.VISIBLE);
		}
	}

	private void onTabClick(int item) {
		// The pager's onPageSelected then calls setCurrentTab, so the highlight follows.
		mViewPager.setCurrentItem(item, true);
	}
	
	private void setCurrentTab(int tab) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(tab == i);
			if (tab == i) {
				Rect scrollBounds = new Rect();
				// Scrolls the strip when the selected tab is fully hidden (getLocalVisibleRect
				// returns false) or clipped. A 120px tab with only 80px visible, for example, is
				// scrolled to its left edge.
				if(!mTopButtons[i].getLocalVisibleRect(scrollBounds) || scrollBounds.width() < mTopButtons[i].getWidth()){
					mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(), 0);
				}
			}
		}
		// Only positions 0 and 1 have indicators; any other value leaves both as they were.
		switch (tab) {
		case 0:
			mTabBtnSelect1.setVisibility(View.VISIBLE);
			mTabBtnSelect2.setVisibility(View.GONE);
			break;
		case 1:
			mTabBtnSelect1.setVisibility(View.GONE);
			mTabBtnSelect2.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}
}
