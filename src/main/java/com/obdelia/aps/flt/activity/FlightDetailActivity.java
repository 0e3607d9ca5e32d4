/*
 * Shows one flight's details in one of two modes picked by an intent flag: a plain flight detail,
 * or a focused-flight detail whose JSON also carries lists of step cards. onCreate decodes the
 * matching DTO, sets the layout, starts a news request and calls rend. rend fills the views from
 * that DTO, and it runs again whenever a refresh or a focus toggle succeeds. A successful news
 * response is cached in preferences and turned into a horizontally ticking strip of titles. The
 * same self-reposting runnable also steps the flight-progress seek bar up to the percentage rend
 * computed, while one onClick routes taps to the weather page, maps, screenshots, airport or
 * carrier info, login, sharing or a news item.
 */
package com.obdelia.aps.flt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.ShareImageActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.flt.dto.FlightDetailDto;
import com.obdelia.aps.flt.dto.FlightFocusDto;
import com.obdelia.aps.flt.dto.FlightMyFocusDetailDto;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.mnt.activity.MntDetailActivity;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.dto.ActivitiesDto;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.BitmapUtils;
import com.obdelia.aps.utils.ConstUrl;
import com.obdelia.aps.utils.DateUtils;
import com.obdelia.aps.utils.FlightUtils;
import com.obdelia.aps.utils.ImagesProgressBar;

import java.io.File;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 航班详情界面
 */
public class FlightDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. FLIGHT_FOCUS_FLAG is a boolean that selects the mode. The other two carry
     * the DTO as a JSON string: FLIGHT_DETAIL_EXTRA is read when the flag is false,
     * FOCUS_DETAIL_EXTRA when it is true.
     */
    public static final String FLIGHT_DETAIL_EXTRA = "FlightDetailActivity.FLIGHT_DETAIL_EXTRA";
    public static final String FLIGHT_FOCUS_FLAG = "FlightDetailActivity.FLIGHT_FOCUS_FLAG";
    public static final String FOCUS_DETAIL_EXTRA = "FlightDetailActivity.FOCUS_DETAIL_EXTRA";

    @InjectView(R.id.unregister_hint)
    private FrameLayout mUnregisterHint;

    @InjectView(R.id.delete)
    private ImageView mDelete;

    @InjectView(R.id.register)
    private TextView mRegister;

    @InjectView(R.id.flt_detail_scrollview)
    private HorizontalScrollView mScrollView;

    /**
     * Ticker built once inside the pre-draw listener of initScrollView. It scrolls the news strip
     * and animates both progress bars, then reposts itself on mScrollHandler; only clearing that
     * handler in onDestroy stops it.
     */
    private Runnable ScrollRunnable;

    @InjectView(R.id.flt_detail_news_layout)
    private LinearLayout mNewsLayout;

    /**
     * onCreate sets only the DTO that matches mIsFocusDetail, and the other stays null. That is
     * why rend, onClick, doFocus and doDetailTask branch on mIsFocusDetail before reading either
     * one.
     */
    private FlightDetailDto mFlightDetailDto;
    private FlightMyFocusDetailDto mFlightFocusDetailDto;

    @InjectView(R.id.flightStatus)
    private ImageView mFlightStatus;

    @InjectView(R.id.oriCityTemp)
    private TextView mOriCityTemp;

    @InjectView(R.id.desCityTemp)
    private TextView mDesCityTemp;

    @InjectView(R.id.flightNo)
    private TextView mFlightNo;

    @InjectView(R.id.flightDate)
    private TextView mFlightDate;

    @InjectView(R.id.planeType)
    private TextView mPlaneType;

    @InjectView(R.id.aircorpIcon)
    private ImageView mAircorpIcon;

    @InjectView(R.id.oriCity)
    private TextView mOriCity;

    @InjectView(R.id.desCity)
    private TextView mDesCity;

    @InjectView(R.id.checkInBoardGet)
    private LinearLayout mCheckInBoardGet;

    @InjectView(R.id.checkinTime)
    private TextView mCheckinTime;

    @InjectView(R.id.checkinLabel)
    private TextView mCheckinLabel;

    @InjectView(R.id.checkinStation)
    private TextView mCheckinStation;

    @InjectView(R.id.checkinStationScreenshot)
    private ImageView mCheckinStationScreenshot;

    @InjectView(R.id.checkinStationMap)
    private ImageView mCheckinStationMap;

    @InjectView(R.id.boardGetTime)
    private TextView mBoardGetTime;

    @InjectView(R.id.boardGet)
    private TextView mBoardGet;

    @InjectView(R.id.boardGetScreenshot)
    private ImageView mBoardGetScreenshot;

    @InjectView(R.id.boardGetMap)
    private ImageView mBoardGetMap;

    @InjectView(R.id.planTakeoffTime)
    private TextView mPlanTakeoffTime;

    @InjectView(R.id.forecastTakeoffTime)
    private TextView mForecastTakeoffTime;

    @InjectView(R.id.actualTakeoffTime)
    private TextView mActualTakeoffTime;

    @InjectView(R.id.planLandTime)
    private TextView mPlanLandTime;

    @InjectView(R.id.forecastLandTime)
    private TextView mForecastLandTime;

    @InjectView(R.id.actualLandTime)
    private TextView mActualLandTime;

    @InjectView(R.id.luggageTrayContainer)
    private LinearLayout mLuggageTrayContainer;

    @InjectView(R.id.luggageTray)
    private TextView mLuggageTray;

    @InjectView(R.id.mfdi)
    private TextView mMfdi;
    @InjectView(R.id.pairFlightNo)
    private TextView mPairFlightNo;

    @InjectView(R.id.focus)
    private TextView mFocus;

    @InjectView(R.id.refresh)
    private TextView mRefresh;

    @InjectView(R.id.weather)
    private TextView mWeather;

    /**
     * Five slots for focused-flight step cards, used when the origin is SHA or PVG. rend fills one
     * slot per entry of oriList, so that list can hold at most five entries before indexing runs
     * past the array.
     */
    @InjectView(R.id.focus_detail_item1)
    private LinearLayout mFocusDetailItem1;
    @InjectView(R.id.focus_detail_item2)
    private LinearLayout mFocusDetailItem2;
    @InjectView(R.id.focus_detail_item3)
    private LinearLayout mFocusDetailItem3;
    @InjectView(R.id.focus_detail_item4)
    private LinearLayout mFocusDetailItem4;
    @InjectView(R.id.focus_detail_item5)
    private LinearLayout mFocusDetailItem5;

    /**
     * Five slots for the destination step cards, filled from desList when the destination is SHA
     * or PVG; the same five-entry limit applies.
     */
    @InjectView(R.id.focus_des_detail_item1)
    private LinearLayout mFocusDesDetailItem1;
    @InjectView(R.id.focus_des_detail_item2)
    private LinearLayout mFocusDesDetailItem2;
    @InjectView(R.id.focus_des_detail_item3)
    private LinearLayout mFocusDesDetailItem3;
    @InjectView(R.id.focus_des_detail_item4)
    private LinearLayout mFocusDesDetailItem4;
    @InjectView(R.id.focus_des_detail_item5)
    private LinearLayout mFocusDesDetailItem5;

    /**
     * Holds the mfdi and pairFlightNo rows. rend makes it visible when either text is non-empty;
     * when both are empty it leaves the visibility the layout gave it.
     */
    @InjectView(R.id.mfdiContainer)
    private LinearLayout mMfdiContainer;

    /**
     * Advanced by one alongside seek_bar on each ticker step, then pinned to intf once the target
     * is reached.
     */
    @InjectView(R.id.imagesProgressBar1)
    private ImagesProgressBar imagesProgressBar;

    /**
     * Disabled in rend so the user cannot drag it. Its progress climbs from 0 towards intf, the
     * percentage of flight time already flown.
     */
    @InjectView(R.id.seekBar1)
    private SeekBar seek_bar;

    /**
     * Shows the on-time percentage, derived in rend from ontimePercent.
     */
    @InjectView(R.id.textView1)
    private TextView textView1;

    /**
     * Shows the total flight time followed by a line break and "min".
     */
    @InjectView(R.id.textView2)
    private TextView textView2;

    @InjectView(R.id.focusOriDetail)
    private LinearLayout mFocusOriDetail;

    @InjectView(R.id.focusDesDetail)
    private LinearLayout mFocusDesDetail;

    @InjectView(R.id.detailContent)
    private LinearLayout mDetailContent;


    /**
     * Each request kind keeps at most one live task. Starting a new one first cancels the previous
     * one through cancelDetailTask or cancelFocusTask.
     */
    private ApiAsyncTask<FlightDetailDto> mDetailTask;

    private ApiAsyncTask<FlightMyFocusDetailDto> mMyFocusDetailTask;
    private ApiAsyncTask<FlightFocusDto> mFocusTask;

    private MyPreferences mMyPrefs;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Main-thread handler used to defer work. doPrepareShare posts the screen capture through it,
     * and rotationIcon delays the icon animation by 100 ms.
     */
    private Handler mHandler;

    /**
     * Chosen once in onCreate from FLIGHT_FOCUS_FLAG. It decides which DTO and which branch of
     * rend, onClick and the tasks are used.
     */
    private boolean mIsFocusDetail = false;

    // 新闻部分
    private ActivitiesDto mActivitiesDto;
    /**
     * Preferences private to this activity class (from getPreferences). The last news response is
     * stored here as JSON under the key HomeActivity.PREFS_ACTIVITIES_DTO.
     */
    private SharedPreferences mPrefs;
    private Gson mGson;
    private ImageLoader mImageLoader;
    private ApiAsyncTask<ActivitiesDto> mNewsTask;
    /**
     * intf is the target progress percentage computed by rend. intft is the value the ticker has
     * reached so far; it rises by one per tick until it equals intf.
     */
    public int intf = 0;
    public int intft = 0;
    /**
     * onPreDraw fires on every frame, so this flag makes sure the ticker is created and posted
     * only once.
     */
    private boolean hasMeasured = false;
    /**
     * Set to true once initScrollView has added at least the pass of title rows for a non-null
     * activity list.
     */
    private boolean hasNews = false;
    private Handler mScrollHandler = new Handler();
    /**
     * Sets seek_bar's progress to the message's what code. It is created in a field initializer,
     * so it is bound to the thread that constructs the activity.
     */
    private Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            seek_bar.setProgress(msg.what);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyPrefs = MyApplication.getInstance().getMyPrefs();
        mGson = new Gson();
        mPrefs = this.getPreferences(Context.MODE_PRIVATE);
        mActivitiesDto = loadActivitiesDto();
        mImageLoader = ImageLoader.getInstance();
        mHandler = new Handler();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Hides the sign-in hint when a login succeeds elsewhere in the app. It is registered here
        // and unregistered in onDestroy.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUnregisterHint(false);
            }
        };
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("UserLoginActivity.ACTION_LOGIN_OK"));

        // 初始化界面
        mIsFocusDetail = getIntent().getBooleanExtra(FLIGHT_FOCUS_FLAG, false);
        // The DTO is decoded before rend, because rend reads it immediately. A missing extra makes
        // Gson return null for that DTO.
        if (mIsFocusDetail) {
            mFlightFocusDetailDto = new Gson().fromJson(getIntent().getStringExtra(FOCUS_DETAIL_EXTRA),
                    FlightMyFocusDetailDto.class);
        } else {
            mFlightDetailDto = new Gson().fromJson(getIntent().getStringExtra(FLIGHT_DETAIL_EXTRA), FlightDetailDto.class);
        }
        mTextTitle.setText(R.string.flt_details);
        // The @InjectView fields are filled when the content view is set, so loadNews and rend
        // must run after this call.
        setContentView(R.layout.flt_detail);

        mBtnTopRight.setBackgroundResource(R.drawable.flight_icon_share);
        // The cast requires the share button to sit inside a LinearLayout. The right margin moves
        // the share icon in from the screen edge.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnTopRight.getLayoutParams();
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.comm_margin_xxl);
        mBtnTopRight.setLayoutParams(params);
        mBtnTopRight.setOnClickListener(this);
        // The news request is asynchronous. rend fills the flight views right away, but the news
        // rows and the ticker appear only once a successful response arrives.
        loadNews();
        rend();

        // Runs after rend so the tracker starts only once the views have been filled.
        showTracker(true);
    }

    /**
     * Returns the cached news DTO, or null when nothing is stored or the stored JSON fails to
     * parse. Parse errors are printed and swallowed, so a corrupt cache does not abort onCreate.
     */
    private ActivitiesDto loadActivitiesDto() {
        String activitiesJson = mPrefs.getString("HomeActivity.PREFS_ACTIVITIES_DTO", null);
        ActivitiesDto dto = null;
        if (activitiesJson != null) {
            try {
                dto = mGson.fromJson(activitiesJson, ActivitiesDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dto;
    }

    /**
     * Cancels any earlier news task, then requests the official news for the airport saved in the
     * user's preferences.
     */
    private void loadNews() {
        cancelNewsTask();
        mNewsTask = new ApiAsyncTask<ActivitiesDto>(this, new ApiAsyncTask.OnTaskEventListener<ActivitiesDto>() {
            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
                urlVariables.put("airport", MyApplication.getInstance().getMyPrefs().getAirport());
                urlVariables.put("infoType", "OFFICIAL");
            }

            @Override
            public void onTaskBegin() {
            }

            @Override
            public void onTaskEnd(ActivitiesDto result) {
                // Success means a non-null result with an empty error string. Only then, and only
                // if activityList is non-null, is the result cached and turned into rows. A
                // non-empty error string is shown as a message, and a null result is ignored.
                if (result != null && TextUtils.isEmpty(result.error)) {
                    if (result.activityList != null) {
                        saveActivitiesDto(result);
                    }
                } else if(result != null && !TextUtils.isEmpty(result.error)){
                    showMessage(result.error);
                }

            }
        }, null);
        mNewsTask.execute(ActivitiesDto.class);
    }

    /**
     * Cancels the pending news task, if any, and drops the reference so loadNews starts fresh.
     */
    private void cancelNewsTask() {
        if (mNewsTask != null) {
            mNewsTask.cancel();
            mNewsTask = null;
        }
    }

    /**
     * Writes the JSON with commit, which is synchronous, then replaces mActivitiesDto and builds
     * the rows. This way onActivitiesClick sends the same list the new rows were built from.
     */
    private void saveActivitiesDto(ActivitiesDto dto) {
        if (dto != null && dto.activityList != null) {
            mPrefs.edit().putString("HomeActivity.PREFS_ACTIVITIES_DTO", mGson.toJson(dto)).commit();
            mActivitiesDto = dto;
            initScrollView();
        }
    }

    /**
     * Appends one TextView per activity title to mNewsLayout, adding to whatever it already holds.
     * It also installs a pre-draw hook that starts the ticker the first time the tree is drawn.
     * Because only saveActivitiesDto calls this method, the seek-bar animation also waits for a
     * successful news response.
     */
    private void initScrollView() {
        if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
            for (int i = 0; i < mActivitiesDto.activityList.length; i++) {
                // Each row is made as wide as the screen, so roughly one title fills the visible
                // strip at a time as it scrolls past.
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(MyApplication.getInstance().
                                getMyPrefs().getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
                TextView text = new TextView(this);
                // The tag is the list index plus 100. onClick treats any view it does not
                // otherwise recognise as a news row and subtracts 100, so a row tagged 102 opens
                // item 2.
                text.setTag(i + 100);
                text.setText(mActivitiesDto.activityList[i].title);
                text.setTextColor(Color.BLACK);
                text.setLayoutParams(params);
                text.setPadding(50, 0, 50, 0);
                text.setOnClickListener(this);
                mNewsLayout.addView(text);
            }
            hasNews = true;
        }
        ViewTreeObserver vtoLayout = mNewsLayout.getViewTreeObserver();

        // Returning true from onPreDraw lets each frame draw normally. The listener stays
        // attached, and hasMeasured keeps it from starting a second ticker.
        vtoLayout.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // 当一个视图树将要绘制时，调用，比OnGlobalLayoutListener调用的要早。
            @Override
            public boolean onPreDraw() {
                // 当将页面渲染到一个Activity中时会多次调用，因此我们只需要执行一次。
                if (!hasMeasured) {
                    hasMeasured = true;// 标识已经执行过一次了，标志要放在Runnable外，否则可能会执行的两次。
                    ScrollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Each tick raises both bars by one point until intft reaches intf;
                            // after that both are held at intf. Example: with intf 50 and
                            // scrollTime 20 ms, the bar fills in about one second.
                            if (intft < intf) {
                                intft++ ;
                                seek_bar.setProgress(intft);
                                imagesProgressBar.incrementProgressBy(1);
                            } else {
                                imagesProgressBar.setProgress(intf);
                                seek_bar.setProgress(intf);
                            }
                            // scrollWidth is the width of the whole strip of rows, and layoutWidth
                            // is the visible window. A width of zero means the strip has not been
                            // measured yet, so that tick skips scrolling and simply tries again
                            // next interval.
                            int scrollWidth = mNewsLayout.getMeasuredWidth();
                            int layoutWidth = mScrollView.getMeasuredWidth();
                            int totalWidth =  scrollWidth + layoutWidth / 2;
                            // 防止获取到的宽度不正确
                            if (scrollWidth > 0) {
                                // Scrolls one pixel per tick. When the offset equals the strip
                                // width, the last title has left the window, so the strip jumps to
                                // minus the window width and re-enters from the right edge.
                                // Example: strip 2160 px and window 1080 px, so at offset 2160 it
                                // moves by -3240 to -1080.
                                mNewsLayout.scrollBy(1, 0);
                                if (mNewsLayout.getScrollX() == scrollWidth) {
                                    mNewsLayout.scrollBy(-scrollWidth - layoutWidth, 0);
                                }
                                // The runnable reposts itself every scrollTime milliseconds, so it
                                // keeps running until onDestroy removes mScrollHandler's
                                // callbacks.
                                mScrollHandler.postDelayed(this, mMyPrefs.scrollTime);
                            } else {// 如果获取到的宽度不正确，则在下一个间隔再次执行
                                mScrollHandler.postDelayed(this, mMyPrefs.scrollTime);
                            }
                        }
                    };
                    // The first tick runs on the next pass of the main loop, after this frame
                    // draws.
                    mScrollHandler.post(ScrollRunnable);

                }
                return true;
            }
        });
    }

    /**
     * Fills the views from whichever DTO is active and wires up their click listeners. It runs on
     * create and again after each successful refresh or focus toggle. Texts are overwritten each
     * time, but a view shown or hidden by an earlier pass keeps that state unless this pass sets
     * it again.
     */
    private void rend() {
        mFocus.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mWeather.setOnClickListener(this);
        // The sign-in hint appears whenever no user id is stored.
        showUnregisterHint(TextUtils.isEmpty(mMyPrefs.getUserId()));
        mDelete.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        if (mIsFocusDetail) {
            seek_bar.setEnabled(false);
            // Progress is the elapsed flight time divided by the total, times 100, and a zero
            // total is replaced by 1 so the division cannot fail. Example: 45 of 90 gives 50,
            // while 30 with a total of 0 gives 3000.
            float f = ((float) mFlightFocusDetailDto.flightDto.hasFlyTime / (mFlightFocusDetailDto.flightDto.totalFlyTime == 0 ? 1
                    : mFlightFocusDetailDto.flightDto.totalFlyTime)) * 100;
            intf = (int) f;

            // The bar restarts at zero so the ticker can animate it up to the new intf.
            seek_bar.setProgress(0);
            setProgress(0);

            // Null, empty and the literal text "null" leave textView1 unchanged. Otherwise the
            // percent signs are stripped and the number is cut down by the int cast, so "87.9%"
            // shows "87%". Text that fails to parse shows "0%".
            if (mFlightFocusDetailDto.flightDto.ontimePercent != null
                    && !mFlightFocusDetailDto.flightDto.ontimePercent.equals("")
                    && !mFlightFocusDetailDto.flightDto.ontimePercent.equals("null")
                    ) {
                try {
                    float ontimePercent = Float.valueOf(mFlightFocusDetailDto.flightDto.ontimePercent.replaceAll("%", ""));
                    Math.ceil(ontimePercent);
                    textView1.setText((int) ontimePercent + "%");
                } catch (Exception e) {
                    textView1.setText("0%");
                }
            }
            // The total flight time is shown over a second line reading "min".
            textView2.setText(String.valueOf(mFlightFocusDetailDto.flightDto.totalFlyTime) + "\nmin");

            mFlightDate.setText(mFlightFocusDetailDto.flightDto.flightDate);
            mFlightNo.setText(mFlightFocusDetailDto.flightDto.company + mFlightFocusDetailDto.flightDto.flightNo);
            mPlaneType.setText("机型" + mFlightFocusDetailDto.flightDto.airType);
            // One shared drawable marks each tappable label with a right-hand icon. setBounds is
            // required because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, uses the drawable's bounds exactly as
            // given.
            Drawable newMsgDrawable = getResources().getDrawable(R.drawable.focus_process02);
            newMsgDrawable.setBounds(0, 0, newMsgDrawable.getMinimumWidth(), newMsgDrawable.getMinimumHeight());
            // The flight number becomes a link to the carrier info only when flightCompanyDto is
            // present.
            if (mFlightFocusDetailDto.flightDto.flightCompanyDto != null) {
                mFlightNo.setCompoundDrawables(null, null, newMsgDrawable, null);
                mFlightNo.setOnClickListener(this);
            }

            mAircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(mFlightFocusDetailDto.flightDto.flightNo));

            // City and terminal are joined with no separator, so a terminal of "T2" after a city
            // reads as one word.
            mOriCity.setText(mFlightFocusDetailDto.flightDto.oriCity + mFlightFocusDetailDto.flightDto.oriTerminal);
            mDesCity.setText(mFlightFocusDetailDto.flightDto.desCity + mFlightFocusDetailDto.flightDto.desTerminal);

            int flightStatusIcon = FlightUtils.getStatusIcon(mFlightFocusDetailDto.flightDto.flightStatus);
            mFlightStatus.setImageDrawable(getResources().getDrawable(flightStatusIcon));

            // Builds "temp℃ wind" from whichever parts are non-empty. For example, temp "25" and
            // wind "NE 3" give "25℃ NE 3". When both are empty, the label is hidden.
            String tempWindStr = "";
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.oriCityTemp)) {
                tempWindStr += mFlightFocusDetailDto.flightDto.oriCityTemp + "℃ ";
            }

            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.oriCityWind)) {
                tempWindStr += mFlightFocusDetailDto.flightDto.oriCityWind;
            }
            if (!TextUtils.isEmpty(tempWindStr)) {
                mOriCityTemp.setText(tempWindStr);
            } else {
                mOriCityTemp.setVisibility(View.GONE);
            }

            tempWindStr = "";
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.desCityTemp)) {
                tempWindStr += mFlightFocusDetailDto.flightDto.desCityTemp + "℃ ";
            }

            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.desCityWind)) {
                tempWindStr += mFlightFocusDetailDto.flightDto.desCityWind;
            }
            if (!TextUtils.isEmpty(tempWindStr)) {
                mDesCityTemp.setText(tempWindStr);
            } else {
                mDesCityTemp.setVisibility(View.GONE);
            }

            // In focused mode the check-in and boarding block stays hidden. The camera and map
            // rows of the step cards provide those actions instead.
            mCheckInBoardGet.setVisibility(View.GONE);

            // Each time is shown through DateUtils.getTime only when it is non-empty. An empty
            // value leaves whatever text the view already had.
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.planTakeoffTime)) {
                mPlanTakeoffTime.setText(DateUtils.getTime(mFlightFocusDetailDto.flightDto.planTakeoffTime));
            }
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.forecastTakeoffTime)) {
                mForecastTakeoffTime.setText(DateUtils.getTime(mFlightFocusDetailDto.flightDto.forecastTakeoffTime));
            }
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.actualTakeoffTime)) {
                mActualTakeoffTime.setText(DateUtils.getTime(mFlightFocusDetailDto.flightDto.actualTakeoffTime));
            }
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.planLandTime)) {
                mPlanLandTime.setText(DateUtils.getTime(mFlightFocusDetailDto.flightDto.planLandTime));
            }
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.forecastLandTime)) {
                mForecastLandTime.setText(DateUtils.getTime(mFlightFocusDetailDto.flightDto.forecastLandTime));
            }
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.actualLandTime)) {
                mActualLandTime.setText(DateUtils.getTime(mFlightFocusDetailDto.flightDto.actualLandTime));
            }

            // In this mode the luggage tray is shown when the destination is neither SHA nor PVG
            // and the tray text is non-empty. A SHA or PVG destination hides it.
            if (!isDesShanghai(mFlightFocusDetailDto)) {
                if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.luggageTray)) {
                    mLuggageTrayContainer.setVisibility(View.VISIBLE);
                    mLuggageTray.setText(mFlightFocusDetailDto.flightDto.luggageTray);
                }
            } else {
                mLuggageTrayContainer.setVisibility(View.GONE);
            }

            // The button label follows hasFocus, which doFocus flips after a successful request
            // before calling rend again.
            if (mFlightFocusDetailDto.flightDto.hasFocus) {
                mFocus.setText(R.string.flt_cancel_focus);
            } else {
                mFocus.setText(R.string.flt_do_focus);
            }
            // replaceAll treats the flight number as a regular expression and wraps each match in
            // a red font tag, which Html.fromHtml then renders. Example: mfdi "MU5101/FM9101" with
            // flightNo "MU5101" shows MU5101 in red.
            if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.mfdi) && !TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.pairFlightNo)) {
                mMfdiContainer.setVisibility(View.VISIBLE);
                String oldText = mFlightFocusDetailDto.flightDto.flightNo;
                mMfdi.setText(Html.fromHtml(mFlightFocusDetailDto.flightDto.mfdi.replaceAll(oldText,
                        "<font color='#ff0000'>" + oldText + "</font>")));
                mPairFlightNo.setText(Html.fromHtml(mFlightFocusDetailDto.flightDto.pairFlightNo.replaceAll(oldText,
                        "<font color='#ff0000'>" + oldText + "</font>")));
            } else {
                // When only one of the two texts is present, the container is still shown and only
                // that one row is filled.
                if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.mfdi)) {
                    mMfdiContainer.setVisibility(View.VISIBLE);
                    String oldText = mFlightFocusDetailDto.flightDto.flightNo;
                    mMfdi.setText(Html.fromHtml(mFlightFocusDetailDto.flightDto.mfdi.replaceAll(oldText,
                            "<font color='#ff0000'>" + oldText + "</font>")));
                }
                if (!TextUtils.isEmpty(mFlightFocusDetailDto.flightDto.pairFlightNo)) {
                    mMfdiContainer.setVisibility(View.VISIBLE);
                    String oldText = mFlightFocusDetailDto.flightDto.flightNo;
                    mPairFlightNo.setText(Html.fromHtml(mFlightFocusDetailDto.flightDto.pairFlightNo.replaceAll(oldText,
                            "<font color='#ff0000'>" + oldText + "</font>")));
                }
            }

            final LinearLayout[] items_ori = new LinearLayout[]{mFocusDetailItem1, mFocusDetailItem2, mFocusDetailItem3, mFocusDetailItem4, mFocusDetailItem5};
            final LinearLayout[] items_des = new LinearLayout[]{mFocusDesDetailItem1, mFocusDesDetailItem2, mFocusDesDetailItem3, mFocusDesDetailItem4, mFocusDesDetailItem5};
            // Both arrays start empty, so if neither end of the flight is SHA or PVG, the loops
            // below do nothing and no card is built.
            LinearLayout[] items = new LinearLayout[]{};
            FlightMyFocusDetailDto.FocusFlightDetail[] itemsData;
            itemsData = new FlightMyFocusDetailDto.FocusFlightDetail[]{};

            // The destination is tested first, so a flight whose origin and destination both match
            // uses the destination cards and desList.
            if (isDesShanghai(mFlightFocusDetailDto)) {
                mFocusDesDetail.setVisibility(View.VISIBLE);
                items = items_des;
                itemsData = mFlightFocusDetailDto.desList;
            } else if (isOriShanghai(mFlightFocusDetailDto)) {
                mFocusOriDetail.setVisibility(View.VISIBLE);
                items = items_ori;
                itemsData = mFlightFocusDetailDto.oriList;
            }

            // Clean old childs of the items that get filled below
            for (int i = 0; i < itemsData.length; i++) {
                // Only the slots about to be refilled are emptied. This stops a repeated rend from
                // stacking a second card in the same slot, while slots beyond itemsData's length
                // keep what they held.
                items[i].removeAllViews();
            }

            final LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < itemsData.length; i++) {
                final FlightMyFocusDetailDto.FocusFlightDetail focus = itemsData[i];

                // Each card is inflated without a parent and added to its slot. Its detailList
                // entries go into the card's five sub-slots, so detailList can hold at most five
                // entries.
                LinearLayout item = (LinearLayout) inflater.inflate(R.layout.flt_myfocus_detail_item, null);
                items[i].addView(item);
                items[i].setVisibility(View.VISIBLE);

                ImageView processImg = (ImageView) item.findViewById(R.id.focus_process);
                // A selected step gets the highlighted process icon; unselected steps keep the
                // layout's default image.
                if (itemsData[i].selected) {
                    processImg.setImageResource(R.drawable.focus_process02);
                }

                TextView title = (TextView) item.findViewById(R.id.focus_title);
                title.setText(focus.title);
                LinearLayout sub_item_1 = (LinearLayout) item.findViewById(R.id.focus_item_1);
                LinearLayout sub_item_2 = (LinearLayout) item.findViewById(R.id.focus_item_2);
                LinearLayout sub_item_3 = (LinearLayout) item.findViewById(R.id.focus_item_3);
                LinearLayout sub_item_4 = (LinearLayout) item.findViewById(R.id.focus_item_4);
                LinearLayout sub_item_5 = (LinearLayout) item.findViewById(R.id.focus_item_5);
                LinearLayout[] sub_items = new LinearLayout[]{
                        sub_item_1, sub_item_2, sub_item_3, sub_item_4, sub_item_5
                };
                // Each detail picks one of three row types. A non-empty url makes a row that opens
                // WebViewActivity. Otherwise hasCamera makes a row with two values, a screenshot
                // button and a map button. Otherwise a plain row is used. url is read with
                // length(), so it must be non-null.
                for (int j = 0; focus.detailList != null && j < focus.detailList.length; j++) {
                    final FlightMyFocusDetailDto.FocusFlightDetail.DetailItem sub_focus = focus.detailList[j];
                    if (sub_focus.url.length() > 0) {
                        LinearLayout sub_item = (LinearLayout) inflater.inflate(R.layout.flt_myfocus_detail_sub_item1, null);
                        TextView sub_title = (TextView) sub_item.findViewById(R.id.flt_myfocus_sub_title);
                        sub_title.setText(sub_focus.key);
                        sub_items[j].addView(sub_item);
                        sub_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(FlightDetailActivity.this, WebViewActivity.class);
                                intent.putExtra("WebViewActivity.URL_EXTRA", sub_focus.url);
                                intent.putExtra("WebViewActivity.FULLSCREEN", false);
                                intent.putExtra("WebViewActivity.TITLE_EXTRA", sub_focus.key);
                                intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
                                startActivity(intent);
                            }
                        });
                    } else if (sub_focus.hasCamera) {
                        final LinearLayout sub_item = (LinearLayout) inflater.inflate(R.layout.flt_myfocus_detail_sub_item3, null);
                        TextView sub_title = (TextView) sub_item.findViewById(R.id.flt_myfocus_sub_title);
                        sub_title.setText(sub_focus.key);

                        TextView sub_content = (TextView) sub_item.findViewById(R.id.flt_myfocus_sub_content);
                        sub_content.setText(sub_focus.value1);

                        TextView sub_content2 = (TextView) sub_item.findViewById(R.id.flt_myfocus_sub_content2);
                        sub_content2.setText(sub_focus.value2);

                        sub_items[j].addView(sub_item);

                        ImageView scrShot = (ImageView) sub_item.findViewById(R.id.focus_screen_shot);
                        // On this branch hasCamera is true, so the icon is visible. showCamera
                        // decides whether it is greyed out and disabled.
                        scrShot.setVisibility(sub_focus.hasCamera ? View.VISIBLE : View.GONE);
                        if (!sub_focus.showCamera) {
                            scrShot.setImageResource(R.drawable.flight_icon08_disable);
                        }

                        scrShot.setEnabled(sub_focus.showCamera);
                        scrShot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(FlightDetailActivity.this, MntDetailActivity.class);
                                intent.putExtra("MntDetailActivity.TITLE_EXTRA", getString(R.string.mnt_screenshot));
                                intent.putExtra("MntDetailActivity.AIRPORT_EXTRA", mFlightFocusDetailDto.flightDto.oriAirport);
                                intent.putExtra("MntDetailActivity.TERMINAL_EXTRA", mFlightFocusDetailDto.flightDto.oriTerminal);
                                // The key's text decides what is sent. A key containing "值机" sends
                                // type ZJK with checkIn, one containing "登机" sends type DJK with
                                // boardGet, and any other key sends neither extra.
                                if (sub_focus.key.contains("值机")) {
                                    intent.putExtra("MntDetailActivity.TYPE_EXTRA", "ZJK");
                                    intent.putExtra("MntDetailActivity.VALUE_EXTRA", mFlightFocusDetailDto.flightDto.checkIn);
                                } else if (sub_focus.key.contains("登机")) {
                                    intent.putExtra("MntDetailActivity.TYPE_EXTRA", "DJK");
                                    intent.putExtra("MntDetailActivity.VALUE_EXTRA", mFlightFocusDetailDto.flightDto.boardGet);
                                }

                                startActivity(intent);
                            }
                        });

                        ImageView map = (ImageView) sub_item.findViewById(R.id.focus_map);
                        map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A key containing "值机" opens the map with type 1, and one
                                // containing "登机" opens it without a type extra. Any other key
                                // makes the map icon do nothing.
                                if (sub_focus.key.contains("值机")) {
                                    Intent intent = new Intent(FlightDetailActivity.this, MapActivity.class);
                                    intent.putExtra("MapActivity.FLIGHTID_EXTRA", String.valueOf(mFlightFocusDetailDto.flightDto.flightId));
                                    intent.putExtra("MapActivity.FLIGHTNO_EXTRA", mFlightFocusDetailDto.flightDto.flightNo);
                                    intent.putExtra("MapActivity.TYPE_EXTRA", 1);
                                    startActivity(intent);
                                } else if (sub_focus.key.contains("登机")) {
                                    Intent intent = new Intent(FlightDetailActivity.this, MapActivity.class);
                                    intent.putExtra("MapActivity.FLIGHTID_EXTRA", String.valueOf(mFlightFocusDetailDto.flightDto.flightId));
                                    intent.putExtra("MapActivity.FLIGHTNO_EXTRA", mFlightFocusDetailDto.flightDto.flightNo);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        LinearLayout sub_item = (LinearLayout) inflater.inflate(R.layout.flt_myfocus_detail_sub_item2, null);
                        TextView sub_title = (TextView) sub_item.findViewById(R.id.flt_myfocus_sub_title);
                        sub_title.setText(sub_focus.key);
                        ImageView sub_arrow = (ImageView) sub_item.findViewById(R.id.flt_myfocus_sub_arrow);
                        // TextUtils.isEmpty already returns true for null, so the arrow is hidden
                        // whenever value2 is null or empty.
                        if (sub_focus.value2 == null || TextUtils.isEmpty(sub_focus.value2))
                            sub_arrow.setVisibility(View.GONE);
                        sub_items[j].addView(sub_item);

                        // Only a row whose key contains "停车建议" gets a click listener. It opens the
                        // parking-advice screen only when value2 is non-empty, which matches when
                        // the arrow is visible.
                        if (sub_focus.key.contains("停车建议")) {
                            sub_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (sub_focus.value2 != null && !TextUtils.isEmpty(sub_focus.value2)) {
                                        Intent intent = new Intent(FlightDetailActivity.this, FlightParkAdviceActivity.class);
                                        intent.putExtra(FlightParkAdviceActivity.FLIGHT_EXTRA, mFlightFocusDetailDto.flightDto.flightId);
                                        intent.putExtra(FlightParkAdviceActivity.TERMINAL_EXTRA, mFlightFocusDetailDto.flightDto.oriTerminal);
                                        System.out.println("mFlightFocusDetailDto.flightDto.flightId----" + mFlightFocusDetailDto.flightDto.flightId);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                    // The sub-slot is revealed only after a row has been added to it, so unused
                    // sub-slots keep their layout visibility.
                    sub_items[j].setVisibility(View.VISIBLE);
                }
            }
        } else { // 非焦点航班

            // Plain flights repeat the progress, on-time and header logic of the focused branch,
            // but read the fields directly from mFlightDetailDto.
            seek_bar.setEnabled(false);
            float f = ((float) mFlightDetailDto.hasFlyTime / (mFlightDetailDto.totalFlyTime == 0 ? 1
                    : mFlightDetailDto.totalFlyTime)) * 100;
            seek_bar.setProgress(0);
            intf = (int) f;
            setProgress(0);

            if (mFlightDetailDto.ontimePercent != null
                    && !mFlightDetailDto.ontimePercent.equals("")
                    && !mFlightDetailDto.ontimePercent.equals("null")
                    ) {
                try {
                    float ontimePercent = Float.valueOf(mFlightDetailDto.ontimePercent.replaceAll("%", ""));
                    Math.ceil(ontimePercent);
                    textView1.setText((int) ontimePercent + "%");
                } catch (Exception e) {
                    textView1.setText("0%");
                }
            }
            textView2.setText(String.valueOf(mFlightDetailDto.totalFlyTime) + "\nmin");

            mFlightDate.setText(mFlightDetailDto.flightDate);
            mFlightNo.setText(mFlightDetailDto.company + mFlightDetailDto.flightNo);
            mPlaneType.setText("机型" + mFlightDetailDto.airType);
            Drawable newMsgDrawable = getResources().getDrawable(R.drawable.focus_process02);
            newMsgDrawable.setBounds(0, 0, newMsgDrawable.getMinimumWidth(), newMsgDrawable.getMinimumHeight());
            if (mFlightDetailDto.flightCompanyDto != null) {
                mFlightNo.setCompoundDrawables(null, null, newMsgDrawable, null);
                mFlightNo.setOnClickListener(this);
            }

            mAircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(mFlightDetailDto.flightNo));

            mOriCity.setText(mFlightDetailDto.oriCity + mFlightDetailDto.oriTerminal);
            mDesCity.setText(mFlightDetailDto.desCity + mFlightDetailDto.desTerminal);
            // Unlike the focused branch, here the origin and destination cities become tappable
            // when airport info is present.
            if (mFlightDetailDto.oriAirportInfo != null) {
                mOriCity.setCompoundDrawables(null, null, newMsgDrawable, null);
                mOriCity.setOnClickListener(this);
            }

            if (mFlightDetailDto.desAirportInfo != null) {
                mDesCity.setCompoundDrawables(null, null, newMsgDrawable, null);
                mDesCity.setOnClickListener(this);
            }

            int flightStatusIcon = FlightUtils.getStatusIcon(mFlightDetailDto.flightStatus);
            mFlightStatus.setImageDrawable(getResources().getDrawable(flightStatusIcon));

            String tempWindStr = "";
            if (!TextUtils.isEmpty(mFlightDetailDto.oriCityTemp)) {
                tempWindStr += mFlightDetailDto.oriCityTemp + "℃ ";
            }

            if (!TextUtils.isEmpty(mFlightDetailDto.oriCityWind)) {
                tempWindStr += mFlightDetailDto.oriCityWind;
            }
            if (!TextUtils.isEmpty(tempWindStr)) {
                mOriCityTemp.setText(tempWindStr);
            } else {
                mOriCityTemp.setVisibility(View.GONE);
            }

            tempWindStr = "";
            if (!TextUtils.isEmpty(mFlightDetailDto.desCityTemp)) {
                tempWindStr += mFlightDetailDto.desCityTemp + "℃ ";
            }

            if (!TextUtils.isEmpty(mFlightDetailDto.desCityWind)) {
                tempWindStr += mFlightDetailDto.desCityWind;
            }
            if (!TextUtils.isEmpty(tempWindStr)) {
                mDesCityTemp.setText(tempWindStr);
            } else {
                mDesCityTemp.setVisibility(View.GONE);
            }

            // The check-in and boarding block is filled only for departures from SHA or PVG; any
            // other origin hides it.
            if (!isOriShanghai(mFlightDetailDto)) {
                mCheckInBoardGet.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(mFlightDetailDto.boardGetBeginTime)) {
                    mBoardGetTime.setText(DateUtils.getTime(mFlightDetailDto.boardGetBeginTime));
                }
                if (!TextUtils.isEmpty(mFlightDetailDto.checkInBeginTime)) {
                    mCheckinTime.setText(DateUtils.getTime(mFlightDetailDto.checkInBeginTime));
                }

                String[] lables = null;
                if (!TextUtils.isEmpty(mFlightDetailDto.checkInMsg)) {
                    // Splits on an ASCII or a full-width colon. "Counter：A01" gives the label
                    // "Counter" and the station "A01". A message made only of colons splits into
                    // an empty array, so the station shows the raw message. A message with no
                    // colon fills the label and leaves the station unchanged.
                    lables = mFlightDetailDto.checkInMsg.split(":|：");
                }
                if (lables == null || lables.length < 1) {
                    mCheckinLabel.setText("");
                    mCheckinStation.setText(mFlightDetailDto.checkInMsg);
                } else {
                    mCheckinLabel.setText(lables[0]);
                    if (lables.length >= 2) {
                        mCheckinStation.setText(lables[1]);
                    }
                }

                // ciHasCamera decides whether the screenshot icon is shown. ciShowCamera decides
                // whether it is active or greyed out and disabled.
                mCheckinStationScreenshot.setVisibility(mFlightDetailDto.ciHasCamera ? View.VISIBLE
                        : View.GONE);
                if (!mFlightDetailDto.ciShowCamera) {
                    mCheckinStationScreenshot.setImageResource(R.drawable.flight_icon08_disable);
                }
                mCheckinStationScreenshot.setEnabled(mFlightDetailDto.ciShowCamera);
                mCheckinStationScreenshot.setOnClickListener(this);

                // 无值机柜台号，隐藏地图图标
                if (TextUtils.isEmpty(mFlightDetailDto.checkIn)) {
                    mCheckinStationMap.setVisibility(View.GONE);
                }
                mCheckinStationMap.setOnClickListener(this);

                // With no gate the boarding text keeps its previous content, and the map icon
                // below is hidden.
                if (!TextUtils.isEmpty(mFlightDetailDto.boardGet)) {
                    mBoardGet.setText(mFlightDetailDto.boardGet);
                }

                // bgHasCamera and bgShowCamera control the boarding gate icon in the same way the
                // ci flags control the check-in icon.
                mBoardGetScreenshot.setVisibility(mFlightDetailDto.bgHasCamera ? View.VISIBLE
                        : View.GONE);
                if (!mFlightDetailDto.bgShowCamera) {
                    mBoardGetScreenshot.setImageResource(R.drawable.flight_icon08_disable);
                }
                mBoardGetScreenshot.setEnabled(mFlightDetailDto.bgShowCamera);
                mBoardGetScreenshot.setOnClickListener(this);

                // 无登机口，隐藏地图图标
                if (TextUtils.isEmpty(mFlightDetailDto.boardGet)) {
                    mBoardGetMap.setVisibility(View.GONE);
                }
                mBoardGetMap.setOnClickListener(this);
            }

            if (!TextUtils.isEmpty(mFlightDetailDto.planTakeoffTime)) {
                mPlanTakeoffTime.setText(DateUtils.getTime(mFlightDetailDto.planTakeoffTime));
            }
            if (!TextUtils.isEmpty(mFlightDetailDto.forecastTakeoffTime)) {
                mForecastTakeoffTime.setText(DateUtils.getTime(mFlightDetailDto.forecastTakeoffTime));
            }
            if (!TextUtils.isEmpty(mFlightDetailDto.actualTakeoffTime)) {
                mActualTakeoffTime.setText(DateUtils.getTime(mFlightDetailDto.actualTakeoffTime));
            }
            if (!TextUtils.isEmpty(mFlightDetailDto.planLandTime)) {
                mPlanLandTime.setText(DateUtils.getTime(mFlightDetailDto.planLandTime));
            }
            if (!TextUtils.isEmpty(mFlightDetailDto.forecastLandTime)) {
                mForecastLandTime.setText(DateUtils.getTime(mFlightDetailDto.forecastLandTime));
            }
            if (!TextUtils.isEmpty(mFlightDetailDto.actualLandTime)) {
                mActualLandTime.setText(DateUtils.getTime(mFlightDetailDto.actualLandTime));
            }

            // Here the luggage tray is shown only for SHA or PVG destinations with a non-empty
            // tray; any other destination hides it.
            if (isDesShanghai(mFlightDetailDto)) {
                if (!TextUtils.isEmpty(mFlightDetailDto.luggageTray)) {
                    mLuggageTrayContainer.setVisibility(View.VISIBLE);
                    mLuggageTray.setText(mFlightDetailDto.luggageTray);
                }
            } else {
                mLuggageTrayContainer.setVisibility(View.GONE);
            }


            if (mFlightDetailDto.hasFocus) {
                mFocus.setText(R.string.flt_cancel_focus);
            } else {
                mFocus.setText(R.string.flt_do_focus);
            }
            // The mfdi and pairFlightNo rows use the same red highlighting of the flight number as
            // the focused branch.
            if (!TextUtils.isEmpty(mFlightDetailDto.mfdi) && !TextUtils.isEmpty(mFlightDetailDto.pairFlightNo)) {
                mMfdiContainer.setVisibility(View.VISIBLE);
                String oldText = mFlightDetailDto.flightNo;
                mMfdi.setText(Html.fromHtml(mFlightDetailDto.mfdi.replaceAll(oldText,
                        "<font color='#ff0000'>" + oldText + "</font>")));
                mPairFlightNo.setText(Html.fromHtml(mFlightDetailDto.pairFlightNo.replaceAll(oldText,
                        "<font color='#ff0000'>" + oldText + "</font>")));
            } else {
                if (!TextUtils.isEmpty(mFlightDetailDto.mfdi)) {
                    mMfdiContainer.setVisibility(View.VISIBLE);
                    String oldText = mFlightDetailDto.flightNo;
                    mMfdi.setText(Html.fromHtml(mFlightDetailDto.mfdi.replaceAll(oldText,
                            "<font color='#ff0000'>" + oldText + "</font>")));
                }
                if (!TextUtils.isEmpty(mFlightDetailDto.pairFlightNo)) {
                    mMfdiContainer.setVisibility(View.VISIBLE);
                    String oldText = mFlightDetailDto.flightNo;
                    mPairFlightNo.setText(Html.fromHtml(mFlightDetailDto.pairFlightNo.replaceAll(oldText,
                            "<font color='#ff0000'>" + oldText + "</font>")));
                }
            }
        }

    }

    /**
     * Defers the rotation by 100 ms on mHandler. Before layout, getWidth and getHeight return 0,
     * which would put the pivot at the corner.
     */
    private void rotationIcon(final TextView icon, final FlightDetailDto flightDetail) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doRotationIcon(icon, flightDetail);
            }
        }, 100);
    }

    /**
     * Rotates the icon about its centre in proportion to elapsed flight time, up to 315 degrees
     * over at most 5 seconds. Example: 60 of 120 minutes gives 157.5 degrees over 2500 ms. Nothing
     * happens when either time is zero or negative.
     */
    private void doRotationIcon(final TextView icon, final FlightDetailDto flightDetail) {
        if (flightDetail.totalFlyTime > 0 && flightDetail.hasFlyTime > 0) {
            ViewHelper.setPivotX(icon, icon.getWidth() / 2.0f);
            ViewHelper.setPivotY(icon, icon.getHeight() / 2.0f);
            final float totalDegree = 315.0f;
            final float degree = totalDegree * flightDetail.hasFlyTime / flightDetail.totalFlyTime;
            final long duration = (long) (5000 * degree / totalDegree);
            ObjectAnimator.ofFloat(icon, "rotation", 0, degree).setDuration(duration).start();
        }
    }

    /**
     * The focus task, the login receiver and the news ticker on mScrollHandler are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelFocusTask();
        // A null token removes every pending callback and message. This ends the self-reposting
        // ticker so it no longer touches views after destroy.
        mScrollHandler.removeCallbacksAndMessages(null);
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Dispatches by comparing the clicked view with the known fields. Any view matched by none of
     * them falls through to the news-row branch, which requires an Integer tag.
     */
    @Override
    public void onClick(View view) {
        if (view == mFocus) {
            // Focusing requires sign-in; without a user id the hint is shown with its default
            // text.
            if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
                showUnregisterHint(true);
            } else {
                doFocus();
            }
        } else if (view == mRefresh) {
            doRefresh();
        } else if (view == mWeather) {
            String oriAirport = "";
            String desAirport = "";
            if (mIsFocusDetail) {
                oriAirport = mFlightFocusDetailDto.flightDto.oriAirport;
                desAirport = mFlightFocusDetailDto.flightDto.desAirport;
            } else {
                oriAirport = mFlightDetailDto.oriAirport;
                desAirport = mFlightDetailDto.desAirport;
            }
            // The weather page is opened with both airport codes as query parameters of the page
            // URL.
            String url = ConstUrl.BASE + "/airport_platform/html5/airportenvironsituation/airportenvironsituation.html?"
                    + "oriAirportCode=" + oriAirport
                    + "&desAirportCode=" + desAirport;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WebViewActivity.URL_EXTRA", url);
            intent.putExtra("WebViewActivity.FULLSCREEN", false);
            intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.flt_weather_index));
            startActivity(intent);
        } else if (view == mDelete) {
            showUnregisterHint(false);
        } else if (view == mRegister) {
            // The login screen is opened with a back button and no bottom tab bar. The receiver
            // registered in onCreate hides the hint once login succeeds.
            startActivity(new Intent(this, UserLoginActivity.class)
                    .putExtra("UserLoginActivity.HAS_BACK_BTN_EXTRA", true)
                    .putExtra("UserLoginActivity.NO_BOTTOM_TAB_EXTRA", true));
        } else if (view == mCheckinStationScreenshot) {
            // Screenshots also require sign-in, and show the camera-specific hint text otherwise.
            if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
                showUnregisterHint(true, R.string.flt_unregister_hint_camera);
            } else {
                doCheckInScreenshot();
            }
        } else if (view == mBoardGetScreenshot) {
            if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
                showUnregisterHint(true, R.string.flt_unregister_hint_camera);
            } else {
                doBoardGetScreenshot();
            }
        } else if (view == mCheckinStationMap) {
            // The check-in map uses TYPE_EXTRA 1 and the boarding-gate map below uses 3. Both pass
            // the flight id as a string.
            long flightId = 0;
            String flightNo = "";
            if (mIsFocusDetail) {
                flightId = mFlightFocusDetailDto.flightDto.flightId;
                flightNo = mFlightFocusDetailDto.flightDto.flightNo;
            } else {
                flightId = mFlightDetailDto.flightId;
                flightNo = mFlightDetailDto.flightNo;
            }
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("MapActivity.FLIGHTID_EXTRA", String.valueOf(flightId));
            intent.putExtra("MapActivity.FLIGHTNO_EXTRA", flightNo);
            intent.putExtra("MapActivity.TYPE_EXTRA", 1);
            startActivity(intent);
        } else if (view == mBoardGetMap) {
            long flightId = 0;
            String flightNo = "";
            if (mIsFocusDetail) {
                flightId = mFlightFocusDetailDto.flightDto.flightId;
                flightNo = mFlightFocusDetailDto.flightDto.flightNo;
            } else {
                flightId = mFlightDetailDto.flightId;
                flightNo = mFlightDetailDto.flightNo;
            }
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("MapActivity.FLIGHTID_EXTRA", String.valueOf(flightId));
            intent.putExtra("MapActivity.FLIGHTNO_EXTRA", flightNo);
            intent.putExtra("MapActivity.TYPE_EXTRA", 3);
            startActivity(intent);
        } else if (view == mOriCity) {
            Intent intent = new Intent(this, AirportInfoActivity.class);
            // The casts to Object let the conditional choose between the two DTOs' airport info
            // fields, which may have different types, before Gson serialises the chosen one.
            intent.putExtra("AirportInfoActivity.AIRPORT_INFO_EXTRA", new Gson().toJson(
                    mIsFocusDetail ? (Object) mFlightFocusDetailDto.flightDto.oriAirportInfo : (Object) mFlightDetailDto.oriAirportInfo));
            startActivity(intent);
        } else if (view == mDesCity) {
            Intent intent = new Intent(this, AirportInfoActivity.class);
            intent.putExtra("AirportInfoActivity.AIRPORT_INFO_EXTRA", new Gson().toJson(
                    mIsFocusDetail ? (Object) mFlightFocusDetailDto.flightDto.desAirportInfo : (Object) mFlightDetailDto.desAirportInfo));
            startActivity(intent);
        } else if (view == mFlightNo) {
            Intent intent = new Intent(this, FlightCompanyInfoActivity.class);
            // The carrier info is passed as JSON in the same way. mFlightNo only gets this
            // listener when flightCompanyDto is non-null.
            intent.putExtra("FlightCompanyInfoActivity.COMPANY_INFO_EXTRA", new Gson().toJson(
                    mIsFocusDetail ? (Object) mFlightFocusDetailDto.flightDto.flightCompanyDto : (Object) mFlightDetailDto.flightCompanyDto));
            startActivity(intent);
        } else if (view == mBtnTopRight) {
            doPrepareShare();
        } else {
            // 新闻条目的tag为位置加100
            int pos = (Integer) view.getTag();
            // Turns the tag back into the list index; initScrollView tagged each row with its
            // index plus 100.
            pos = pos - 100;
            onActivitiesClick(pos);
        }
    }

    /**
     * Sends the whole news DTO as JSON together with the tapped index. It does nothing when no
     * news has been loaded or cached.
     */
    public void onActivitiesClick(int position) {
        if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
            Intent intent = new Intent(this, NewsActiviesActivity.class);
            intent.putExtra("NewsActiviesActivity.DTO_EXTRA", mGson.toJson(mActivitiesDto));
            intent.putExtra("NewsActiviesActivity.DTO_POS_EXTRA", position);
            startActivity(intent);
        }
    }

    private void showUnregisterHint(boolean show) {
        showUnregisterHint(show, 0);
    }

    /**
     * A resource id of 0 means the default hint text. Hiding the hint shows no message.
     */
    private void showUnregisterHint(boolean show, int hintTextResId) {
        if (show) {
            mUnregisterHint.setVisibility(View.VISIBLE);
            hintTextResId = hintTextResId == 0 ? R.string.flt_unregister_hint : hintTextResId;
            showMessage(hintTextResId);
        } else {
            mUnregisterHint.setVisibility(View.GONE);
        }
    }


    /**
     * 关注功能
     */
    public void doFocus() {
        // The waiting text, the request flag and the result messages are all chosen from hasFocus
        // as it stands before the request. The flag is flipped only after a successful response.
        String waitingStr;
        // && binds tighter than ||, so this reads as (focused mode and focused DTO has focus) or
        // (plain mode and plain DTO has focus).
        if (mIsFocusDetail && mFlightFocusDetailDto.flightDto.hasFocus || !mIsFocusDetail && mFlightDetailDto.hasFocus) {
            waitingStr = getString(R.string.flt_cancel_focus_waiting);
        } else {
            waitingStr = getString(R.string.flt_do_focus_waiting);
        }
        cancelFocusTask();
        mFocusTask = new ApiAsyncTask<FlightFocusDto>(this,
                new ApiAsyncTask.OnTaskEventListener<FlightFocusDto>() {
                    @Override
                    public void prepareUrlVariables(Map<String, String> urlVariables) {
                        urlVariables.put("flightId", String.valueOf(mIsFocusDetail ?
                                mFlightFocusDetailDto.flightDto.flightId : mFlightDetailDto.flightId));
                        // Sends "true" to add a focus and "false" to remove it, which is the
                        // opposite of the current hasFocus.
                        urlVariables.put("doOrCancelFocus",
                                (mIsFocusDetail ? !mFlightFocusDetailDto.flightDto.hasFocus : !mFlightDetailDto.hasFocus) ? "true" : "false");
                    }

                    @Override
                    public void onTaskBegin() {
                    }

                    @Override
                    public void onTaskEnd(FlightFocusDto result) {
                        // A null result or a non-empty error both count as failure, which leaves
                        // hasFocus unchanged and shows the matching failure text.
                        if (result != null && TextUtils.isEmpty(result.error)) {
                            if (mIsFocusDetail && mFlightFocusDetailDto.flightDto.hasFocus
                                    || !mIsFocusDetail && mFlightDetailDto.hasFocus) {
                                showMessage(R.string.flt_cancel_focus_done);
                            } else {
                                showMessage(R.string.flt_do_focus_done);
                            }
                            // Flips the local flag, then reruns rend so the button label changes
                            // without another request.
                            if (mIsFocusDetail)
                                mFlightFocusDetailDto.flightDto.hasFocus = !mFlightFocusDetailDto.flightDto.hasFocus;
                            else
                                mFlightDetailDto.hasFocus = !mFlightDetailDto.hasFocus;
                            rend();
                            // 通知我的焦点航班页刷新列表
                            final Intent intent = new Intent("FlightMyFocusActivity.ACTION_REFRESH");
                            mLocalBroadcastManager.sendBroadcast(intent);
                            // Two local broadcasts are sent so the focus list and the home
                            // screen's flight section can reload.
                            mLocalBroadcastManager.sendBroadcast(new Intent("HomeActivity.MY_FLIGHT_REFRESH"));
                        } else {
                            if (mIsFocusDetail && mFlightFocusDetailDto.flightDto.hasFocus
                                    || !mIsFocusDetail && mFlightDetailDto.hasFocus) {
                                showMessage(R.string.flt_cancel_focus_failed);
                            } else {
                                showMessage(R.string.flt_do_focus_failed);
                            }
                        }
                    }
                }, waitingStr);
        mFocusTask.execute(FlightFocusDto.class);
    }

    private void cancelFocusTask() {
        if (mFocusTask != null) {
            mFocusTask.cancel();
            mFocusTask = null;
        }
    }

    /**
     * Re-fetches the current flight by id in whichever mode is active.
     */
    private void doRefresh() {
        if (mIsFocusDetail) {
            doDetailTask(mFlightFocusDetailDto.flightDto.flightId);
        } else {
            doDetailTask(mFlightDetailDto.flightId);
        }
    }

    /**
     * Cancels both pending detail tasks, then queries by flight id. A success replaces the DTO and
     * reruns rend, an error string is shown as a message, and a null result changes nothing.
     */
    private void doDetailTask(final long flightId) {
        cancelDetailTask();
        if (mIsFocusDetail) {
            mMyFocusDetailTask = new ApiAsyncTask<FlightMyFocusDetailDto>(this,
                    new ApiAsyncTask.OnTaskEventListener<FlightMyFocusDetailDto>() {
                        @Override
                        public void prepareUrlVariables(Map<String, String> urlVariables) {
                            urlVariables.put("flightId", String.valueOf(flightId));
                        }

                        @Override
                        public void onTaskBegin() {
                        }

                        @Override
                        public void onTaskEnd(FlightMyFocusDetailDto result) {
                            if (result != null && TextUtils.isEmpty(result.error)) {
                                mFlightFocusDetailDto = result;
                                rend();
                            } else if (result != null && !TextUtils.isEmpty(result.error)){
                                showMessage(result.error);
                            }
                        }
                    }, getString(R.string.flt_query_waiting));
            mMyFocusDetailTask.execute(FlightMyFocusDetailDto.class);
        } else {
            mDetailTask = new ApiAsyncTask<FlightDetailDto>(this,
                    new ApiAsyncTask.OnTaskEventListener<FlightDetailDto>() {
                        @Override
                        public void prepareUrlVariables(Map<String, String> urlVariables) {
                            urlVariables.put("flightId", String.valueOf(flightId));
                        }

                        @Override
                        public void onTaskBegin() {
                        }

                        @Override
                        public void onTaskEnd(FlightDetailDto result) {
                            if (result != null && TextUtils.isEmpty(result.error)) {
                                mFlightDetailDto = result;
                                rend();
                            } else if(result != null && !TextUtils.isEmpty(result.error)){
                                showMessage(result.error);
                            }
                        }
                    }, getString(R.string.flt_query_waiting));
            mDetailTask.execute(FlightDetailDto.class);
        }
    }

    private void cancelDetailTask() {
        if (mDetailTask != null) {
            mDetailTask.cancel();
            mDetailTask = null;
        }
        if (mMyFocusDetailTask != null) {
            mMyFocusDetailTask.cancel();
            mMyFocusDetailTask = null;
        }
    }


    /**
     * Shows the progress bar and disables the share button before the capture runs. The posted
     * runnable executes only after this method returns, and the button stays disabled until
     * doShare's onPostExecute, so repeated taps cannot start overlapping shares.
     */
    private void doPrepareShare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                doShare();
            }
        });

        showProgressBar(true);
        mBtnTopRight.setEnabled(false);
    }

    /**
     * The view is drawn to a bitmap on the main thread and written to a file in the background.
     * The share screen opens only if a file came back and exists, but the progress bar and button
     * are restored either way.
     */
    private void doShare() {
        AsyncTask<Bitmap, Void, File> asyncTask = new AsyncTask<Bitmap, Void, File>() {
            @Override
            protected File doInBackground(Bitmap... params) {
                return BitmapUtils.saveBitmap(getApplicationContext(), params[0]);
            }

            @Override
            protected void onPostExecute(File result) {
                showProgressBar(false);
                mBtnTopRight.setEnabled(true);
                if (result != null && result.exists()) {
                    startActivity(new Intent(getApplicationContext(), ShareImageActivity.class)
                            .putExtra("ShareImageActivity.IMAGE_PATH_EXTRA", result.getPath()));
                }
            }
        };

        Bitmap bitmap = BitmapUtils.getViewBitmap(mDetailContent, getResources().getColor(R.color.white));
        asyncTask.execute(bitmap);
    }

    /**
     * Opens the screenshot screen for the departure terminal's check-in counters, sending type ZJK
     * and the checkIn value. It is reached from the plain-mode check-in camera icon.
     */
    private void doCheckInScreenshot() {
        Intent intent = new Intent(this, MntDetailActivity.class);
        intent.putExtra("MntDetailActivity.TITLE_EXTRA", getString(R.string.mnt_screenshot));
        intent.putExtra("MntDetailActivity.AIRPORT_EXTRA", mFlightDetailDto.oriAirport);
        intent.putExtra("MntDetailActivity.TERMINAL_EXTRA", mFlightDetailDto.oriTerminal);
        intent.putExtra("MntDetailActivity.TYPE_EXTRA", "ZJK");
        intent.putExtra("MntDetailActivity.VALUE_EXTRA", mFlightDetailDto.checkIn);
        startActivity(intent);
    }

    /**
     * Opens the screenshot screen for the departure terminal's boarding gate, sending type DJK and
     * the boardGet value.
     */
    private void doBoardGetScreenshot() {
        Intent intent = new Intent(this, MntDetailActivity.class);
        intent.putExtra("MntDetailActivity.TITLE_EXTRA", getString(R.string.mnt_screenshot));
        intent.putExtra("MntDetailActivity.AIRPORT_EXTRA", mFlightDetailDto.oriAirport);
        intent.putExtra("MntDetailActivity.TERMINAL_EXTRA", mFlightDetailDto.oriTerminal);
        intent.putExtra("MntDetailActivity.TYPE_EXTRA", "DJK");
        intent.putExtra("MntDetailActivity.VALUE_EXTRA", mFlightDetailDto.boardGet);
        startActivity(intent);
    }


    /**
     * 是否目的地为上海
     */
    private boolean isDesShanghai(FlightDetailDto flightDetail) {
        // Comparing constant-first makes a null airport code return false instead of throwing.
        return "SHA".equals(flightDetail.desAirport) || "PVG".equals(flightDetail.desAirport);
    }

    /**
     * 是否起飞地为上海
     */
    private boolean isOriShanghai(FlightDetailDto flightDetail) {
        // Same constant-first check on the origin code.
        return "SHA".equals(flightDetail.oriAirport) || "PVG".equals(flightDetail.oriAirport);
    }

    /**
     * Overload for focused mode that reads the destination code from the nested flightDto, so
     * flightDto must be non-null.
     */
    private boolean isDesShanghai(FlightMyFocusDetailDto flightDetail) {
        return "SHA".equals(flightDetail.flightDto.desAirport) || "PVG".equals(flightDetail.flightDto.desAirport);
    }

    /**
     * Overload for focused mode that reads the origin code from the nested flightDto.
     */
    private boolean isOriShanghai(FlightMyFocusDetailDto flightDetail) {
        return "SHA".equals(flightDetail.flightDto.oriAirport) || "PVG".equals(flightDetail.flightDto.oriAirport);
    }
}
