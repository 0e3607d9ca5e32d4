/*
 * Builds a home screen with two parallel panels, one for the airport code PVG and one for SHA, and
 * swaps between them with a rotation when the top-right title button is pressed, saving the choice
 * through the preferences object. Each panel runs the same steps: a nine-slot shortcut grid filled
 * from the stored shortcut list, a news pager first filled from a JSON cache, a network task that
 * refreshes that cache, and a Handler-driven ticker of news titles. onCreate calls setContentView
 * before every init method because they all use the @InjectView fields. Clicks on shortcuts and
 * ticker titles all go through the single onClick, which dispatches by identity against the stored
 * view arrays. onDestroy unregisters both receivers, cancels both tasks and clears both handlers.
 */
package com.obdelia.aps.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseBottomTabActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.flt.activity.FlightMyFocusActivity;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
import com.obdelia.aps.main.adapter.NewsFragmentAdapter;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.map.activity.SelectMapActivityNew;
import com.obdelia.aps.news.activity.NewsActiviesActivity;
import com.obdelia.aps.news.dto.ActivitiesDto;
import com.obdelia.aps.park.activity.SaveSpacesActivity;
import com.obdelia.aps.set.activity.SettingsActivity;
import com.obdelia.aps.srv.activity.AirportTrafficActivity;
import com.obdelia.aps.tools.RotationHelper;
import com.obdelia.aps.user.activity.MyShortcutsActivity;
import com.obdelia.aps.user.activity.UserLoginActivity;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.ConstUrl;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Map;

import roboguice.inject.InjectView;

//切换浦东机场和虹桥机场
public class HomePvgAndShaActivity extends BaseBottomTabActivity implements View.OnClickListener {

    /**
     * Preference key for the last good SHA news response, stored as Gson JSON.
     * loadShaActivitiesDto reads it at startup and saveShaActivitiesDto writes it after a
     * successful fetch.
     */
    private static final String	PREFS_ACTIVITIES_DTO_SHA	= "HomePvgAndShaActivity.PREFS_ACTIVITIES_DTO_SHA";
    /**
     * Preference key for the PVG cache. Both caches live in the same activity preferences file, so
     * only these distinct keys keep them apart.
     */
    private static final String	PREFS_ACTIVITIES_DTO_PVG	= "HomePvgAndShaActivity.PREFS_ACTIVITIES_DTO_PVG";
    @InjectView(R.id.main_home_container)
    private ViewGroup mContainer;

    /**
     * Its measured width sets how far the PVG ticker jumps back on each wrap, so the titles
     * re-enter from the right edge.
     */
    @InjectView(R.id.main_home_scrollview_pvg)
    private HorizontalScrollView	mScrollViewPvg;
    /**
     * Horizontal row that gets one TextView per PVG title. The ticker moves this layout's content
     * with scrollBy, not the scroll view.
     */
    @InjectView(R.id.main_home_news_layout_pvg)
    private LinearLayout			mNewsLayoutPvg;
    @InjectView(R.id.pvg_indicator_new)
    private CirclePageIndicator		mPvgIndicator;
    @InjectView(R.id.pvg_news_title_new)
    private TextView				mPvgNewsTitle;
    @InjectView(R.id.pvg_pager_new)
    private ViewPager				mPvgViewPager;

    @InjectView(R.id.main_home_scrollview_sha)
    private HorizontalScrollView	mScrollViewSha;

    @InjectView(R.id.main_home_news_layout_sha)
    private LinearLayout			mNewsLayoutSha;
    @InjectView(R.id.sha_indicator_new)
    private CirclePageIndicator		mShaIndicator;
    @InjectView(R.id.sha_news_title_new)
    private TextView				mShaNewsTitle;

    /**
     * Ticker views for SHA, where index i holds the view for activityList[i]. onClick finds the
     * clicked title by identity in this array.
     */
    private TextView[]				tvSha;
    private TextView[]				tvPvg;
    private MyPreferences			mMyPrefsPvg;
    private SharedPreferences		mPrefsPvg;
    private LocalBroadcastManager	mLocalBroadcastManagerPvg;
    private BroadcastReceiver		mBroadcastReceiverPvg;
    // 浦东

    @InjectView(R.id.pvg_shortcut1)
    private TextView			mPvgShortcuts1;
    @InjectView(R.id.pvg_shortcut2)
    private TextView			mPvgShortcuts2;
    @InjectView(R.id.pvg_shortcut3)
    private TextView			mPvgShortcuts3;
    @InjectView(R.id.pvg_shortcut4)
    private TextView			mPvgShortcuts4;
    @InjectView(R.id.pvg_shortcut5)
    private TextView			mPvgShortcuts5;
    @InjectView(R.id.pvg_shortcut6)
    private TextView			mPvgShortcuts6;
    @InjectView(R.id.pvg_shortcut7)
    private TextView			mPvgShortcuts7;
    @InjectView(R.id.pvg_shortcut8)
    private TextView			mPvgShortcuts8;
    @InjectView(R.id.pvg_shortcut9)
    private TextView			mPvgShortcuts9;
    @InjectView(R.id.pvg_layout)
    public LinearLayout			mPvgLayout;
    /**
     * Lets loops and onClick treat the nine injected PVG shortcut views by index. initPvgShortcuts
     * fills it before any use.
     */
    private TextView[]			mPvgShortcuts	= new TextView[9];
    /**
     * The PVG news request in flight, or null. cancelPvgNewsTask cancels and clears it before a
     * new request and in onDestroy.
     */
    private ApiAsyncTask<ActivitiesDto>	mNewsTaskPvg;
    /**
     * Last good PVG response, from the cache or the network. It stays null until one exists, and
     * the pager listener and onActivitiesClick both check for that.
     */
    private ActivitiesDto			mActivitiesDtoPvg;
    private Gson					mGsonPvg;

    private NewsFragmentAdapter		mNewsFragmentAdapterPvg;

    // 虹桥
    private MyPreferences			mMyPrefsSha;
    private LocalBroadcastManager	mLocalBroadcastManagerSha;
    private BroadcastReceiver		mBroadcastReceiverSha;
    private SharedPreferences		mPrefsSha;

    private ActivitiesDto			mActivitiesDtoSha;

    @InjectView(R.id.sha_shortcut1)
    private TextView			mShaShortcuts1;
    @InjectView(R.id.sha_shortcut2)
    private TextView			mShaShortcuts2;
    @InjectView(R.id.sha_shortcut3)
    private TextView			mShaShortcuts3;
    @InjectView(R.id.sha_shortcut4)
    private TextView			mShaShortcuts4;
    @InjectView(R.id.sha_shortcut5)
    private TextView			mShaShortcuts5;
    @InjectView(R.id.sha_shortcut6)
    private TextView			mShaShortcuts6;
    @InjectView(R.id.sha_shortcut7)
    private TextView			mShaShortcuts7;
    @InjectView(R.id.sha_shortcut8)
    private TextView			mShaShortcuts8;
    @InjectView(R.id.sha_shortcut9)
    private TextView			mShaShortcuts9;
    @InjectView(R.id.sha_layout)
    public LinearLayout			mShaLayout;
    private TextView[]			mShaShortcuts	= new TextView[9];
    private ApiAsyncTask<ActivitiesDto>	mNewsTaskSha;

    private Gson					mGsonSha;
    private NewsFragmentAdapter		mNewsFragmentAdapterSha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTracker(false);
        // Both halves call getPreferences(MODE_PRIVATE), which gives this activity's own private
        // file, so the two DTO caches are told apart only by their keys.
        mMyPrefsSha = MyApplication.getInstance().getMyPrefs();
        mGsonSha = new Gson();
        mPrefsSha = getPreferences(MODE_PRIVATE);

        mMyPrefsPvg = MyApplication.getInstance().getMyPrefs();
        mGsonPvg = new Gson();
        mPrefsPvg = getPreferences(MODE_PRIVATE);

        // Must come before the init calls below, which read and change the injected views.
        setContentView(R.layout.main_home_pvg_and_sha_content_fragment);
        // 初始化标题bar
        initTitle();
        // 初始化虹桥
        initShaShortcuts();
        // The pager is built from the cache before loadShaNews starts the network refresh, so
        // cached titles show while the request runs.
        initShaNews();
        initShaBroadcast();
        loadShaNews();

        // 初始化浦东
        initPvgShortcuts();
        initPvgNews();
        initPvgBroadcast();
        loadPvgNews();
        // Keeps the container's drawing cache for animations rather than dropping it after each
        // one.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
    }

    /**
     * A new helper is made on every toggle click and replaces the previous one.
     */
    RotationHelper rotateHelper;

    private void initTitle() {
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.VISIBLE);
        // 切换监听
        mBtnTopRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored airport code picks the direction. In the PVG state the PVG layout
                // rotates away and SHA is stored; in the SHA state the reverse happens. Any other
                // stored value makes the button do nothing.
                if ("PVG".equals(mMyPrefsSha.getAirport())) {
                    rotateHelper = new RotationHelper(HomePvgAndShaActivity.this, 3);
                    rotateHelper.applyFirstRotation(mPvgLayout, 0, 180);
                    mTextTitle.setText(R.string.comm_title_sha);
                    // The code is written at click time, so onActivitiesClick and any later read
                    // follow the new airport.
                    mMyPrefsSha.setAirport("SHA");
                } else if ("SHA".equals(mMyPrefsSha.getAirport())) {
                    rotateHelper = new RotationHelper(HomePvgAndShaActivity.this, 1);
                    rotateHelper.applyFirstRotation(mShaLayout, 0, 180);
                    mTextTitle.setText(R.string.comm_title_pvg);
                    mMyPrefsSha.setAirport("PVG");
                }
            }
        });
        // 初始化显示
        if ("PVG".equals(mMyPrefsSha.getAirport())) {
            mTextTitle.setText(R.string.comm_title_pvg);
            mPvgLayout.setVisibility(View.VISIBLE);
            mShaLayout.setVisibility(View.GONE);
        } else if ("SHA".equals(mMyPrefsSha.getAirport())) {
            mTextTitle.setText(R.string.comm_title_sha);
            mShaLayout.setVisibility(View.VISIBLE);
            mPvgLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the SHA grid from the stored shortcut list: valid menu indexes become labelled
     * buttons, the first invalid entry becomes an empty "add" slot, and later invalid entries are
     * hidden. Called at startup and again whenever a shortcut-updated broadcast arrives.
     */
    private void initShaShortcuts() {
        System.out.println("currentAirport--" + mMyPrefsSha.getAirport());
        mShaShortcuts[0] = mShaShortcuts1;
        mShaShortcuts[1] = mShaShortcuts2;
        mShaShortcuts[2] = mShaShortcuts3;
        mShaShortcuts[3] = mShaShortcuts4;
        mShaShortcuts[4] = mShaShortcuts5;
        mShaShortcuts[5] = mShaShortcuts6;
        mShaShortcuts[6] = mShaShortcuts7;
        mShaShortcuts[7] = mShaShortcuts8;
        mShaShortcuts[8] = mShaShortcuts9;

        // Entries are indexes into HomeMenuItem.menus. An out-of-range value, such as a negative
        // one, marks an empty slot.
        int[] shortcuts = mMyPrefsSha.getShortcuts();
        boolean addButtonShow = false;
        // Stops at the shorter of the nine slots and the stored list. Slots past the list length
        // are not touched and keep their earlier visibility, text and tag.
        for (int i = 0; i < mShaShortcuts.length && i < shortcuts.length; i++) {
            TextView shortcut = mShaShortcuts[i];
            shortcut.setVisibility(View.VISIBLE);
            shortcut.setOnClickListener(this);
            // Worked case: the list {1, 4, -1, -1} gives slots 0 and 1 the menus at indexes 1 and
            // 4, makes slot 2 the add slot and hides slot 3. Slots 4 to 8 are left as they were.
            if (shortcuts[i] >= 0 && shortcuts[i] < HomeMenuItem.menus.length) {
                HomeMenuItem item = HomeMenuItem.menus[shortcuts[i]];
                shortcut.setText(item.textRes);
                shortcut.setBackgroundResource(item.iconBigRes);
                shortcut.setTag(item.id);
            } else if (addButtonShow) {
                shortcut.setVisibility(View.GONE);
            } else {
                addButtonShow = true;
                shortcut.setText("");
                // Tag 0 sends this slot to case 0 of onShaShortcutClick, which opens login or the
                // shortcut editor.
                shortcut.setTag(0);
            }
        }
    }

    /**
     * mActivitiesDtoSha may be null here when there is no usable cache, and it is passed to the
     * adapter as is.
     */
    private void initShaNews() {
        mActivitiesDtoSha = loadShaActivitiesDto();
        mNewsFragmentAdapterSha = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDtoSha);
        mShaViewPager.setAdapter(mNewsFragmentAdapterSha);
        mShaIndicator.setViewPager(mShaViewPager);
        mShaIndicator.setPageColor(getResources().getColor(R.color.white));
        mShaIndicator.setFillColor(getResources().getColor(R.color.green));
        mShaIndicator.setStrokeWidth(0);
        mShaIndicator.setSnap(true);
        // The listener goes on the indicator because, after setViewPager, the indicator receives
        // the pager's page changes and passes them on.
        mShaIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The page position indexes activityList directly, which assumes the adapter's
                // page count matches the list length.
                if (mActivitiesDtoSha != null && mActivitiesDtoSha.activityList != null) {
                    mShaNewsTitle.setText(mActivitiesDtoSha.activityList[position].title);
                    // The tag records the current index for the title click handler. It is -1 when
                    // there is no data, so a click then does nothing.
                    mShaNewsTitle.setTag(position);
                } else {
                    mShaNewsTitle.setText("");
                    mShaNewsTitle.setTag(-1);
                }
            }
        });
        // Start at index 0 for the first page, since no page-change event has fired yet.
        mShaNewsTitle.setTag(0);
        mShaNewsTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only Integer values are ever set as this view's tag, so the cast holds.
                int titlePos = (Integer) mShaNewsTitle.getTag();
                if (titlePos >= 0) {
                    onActivitiesClick(titlePos);
                }
            }

        });
    }

    /**
     * Rebuilds the SHA shortcut grid when the shortcut editor announces a change. The refresh
     * action is registered and received but has no effect.
     */
    private void initShaBroadcast() {
        mLocalBroadcastManagerSha = LocalBroadcastManager.getInstance(this);
        mBroadcastReceiverSha = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (MyShortcutsActivity.ACTION_SHORTCUT_UPDATED.equals(action)) {
                    initShaShortcuts();
                } else if (PushSerivce.ACTION_REFRESH.equals(action)) {
                }
            }
        };

        IntentFilter intentFilterSha = new IntentFilter();
        intentFilterSha.addAction(MyShortcutsActivity.ACTION_SHORTCUT_UPDATED);
        intentFilterSha.addAction(PushSerivce.ACTION_REFRESH);
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach it. onDestroy unregisters it.
        mLocalBroadcastManagerSha.registerReceiver(mBroadcastReceiverSha, intentFilterSha);
    }

    private void loadShaNews() {
        // Drops any earlier SHA request first, so two responses cannot race to overwrite the
        // cache.
        cancelShaNewsTask();
        mNewsTaskSha = new ApiAsyncTask<ActivitiesDto>(this, new ApiAsyncTask.OnTaskEventListener<ActivitiesDto>() {

            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
                // Sent as URL variables: the airport code and the info type select which list the
                // server returns.
                urlVariables.put("airport", "SHA");
                urlVariables.put("infoType", "OFFICIAL");
            }

            @Override
            public void onTaskBegin() {
            }

            @Override
            public void onTaskEnd(ActivitiesDto result) {
                // Three outcomes. A response with no error and a list is cached and shown. A
                // response with an error string shows that message. A null result, or a missing
                // list without an error, does nothing and keeps the cached content.
                if (result != null && TextUtils.isEmpty(result.error) && result.activityList != null) {
                    saveShaActivitiesDto(result);
                } else if (result != null && !TextUtils.isEmpty(result.error)) {
                    showMessage(result.error);
                }
            }
        }, null);
        // The class argument tells the task which type to parse the response into.
        mNewsTaskSha.execute(ActivitiesDto.class);
    }

    private void cancelShaNewsTask() {
        if (mNewsTaskSha != null) {
            mNewsTaskSha.cancel();
            mNewsTaskSha = null;
        }
    }

    /**
     * Returns null when nothing is cached or the JSON fails to parse. The exception is printed and
     * swallowed, so startup goes on with an empty pager.
     */
    private ActivitiesDto loadShaActivitiesDto() {
        String json = mPrefsSha.getString(PREFS_ACTIVITIES_DTO_SHA, null);
        ActivitiesDto activitiesDto = null;
        if (json != null) {
            try {
                activitiesDto = mGsonSha.fromJson(json, ActivitiesDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activitiesDto;
    }

    private void saveShaActivitiesDto(ActivitiesDto activitiesDto) {
        if (activitiesDto != null && activitiesDto.activityList != null) {
            // commit writes to disk synchronously before the UI is rebuilt. The whole DTO is
            // stored, so the next launch shows exactly this response.
            mPrefsSha.edit().putString(PREFS_ACTIVITIES_DTO_SHA, mGsonSha.toJson(activitiesDto)).commit();
            mActivitiesDtoSha = activitiesDto;
            // A new adapter is built and attached rather than updating the old one, so the pager
            // reloads from the new list.
            mNewsFragmentAdapterSha = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDtoSha);
            mShaViewPager.setAdapter(mNewsFragmentAdapterSha);

            // Guards against an empty list. In that case the title keeps its previous text.
            if (mActivitiesDtoSha.activityList.length > 0) {
                mShaNewsTitle.setText(mActivitiesDtoSha.activityList[0].title);
            }

            /**
             * 虹桥滚动广告
             */
            initScrollViewSha();
        }
    }

    @InjectView(R.id.sha_pager_new)
    private ViewPager				mShaViewPager;
    /**
     * Ensures the SHA ticker runnable is posted only once per activity. The pre-draw listener
     * fires on every frame, and each call to initScrollViewSha adds another listener.
     */
    private boolean					hasMeasuredSha	= false;
    /**
     * Created with the activity on the main thread, so the ticker runnable runs on the UI thread
     * and may touch views.
     */
    private final Handler			mHandlerSha 	= new Handler();
    private Runnable				ScrollRunnableSha;

    private void initScrollViewSha() {
        if (mActivitiesDtoSha != null && mActivitiesDtoSha.activityList != null) {
            // The array is sized only on the first call, from the list length at that time.
            if (tvSha == null) {
                tvSha = new TextView[mActivitiesDtoSha.activityList.length];
            }
            for (int i = 0; i < mActivitiesDtoSha.activityList.length; i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                TextView text = new TextView(this);
                // Tag is index plus 100. onClick subtracts 100 to get the position back, so a tag
                // of 102 opens item 2.
                text.setTag(i + 100);
                text.setText(mActivitiesDtoSha.activityList[i].title);
                text.setTextColor(Color.WHITE);
                text.setLayoutParams(params);
                // Padding is in pixels: 50 on the left and right spaces the titles apart.
                text.setPadding(50, 0, 50, 0);

                text.setOnClickListener(this);
                tvSha[i] = text;
                mNewsLayoutSha.addView(text);

            }
        }

        ViewTreeObserver vtoLayout = mNewsLayoutSha.getViewTreeObserver();
        // Waits for a pre-draw pass because measured widths are 0 until layout has run, and the
        // scroll loop depends on them.
        vtoLayout.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasuredSha) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                    // Set before posting, so later frames skip this block and no second loop
                    // starts.
                    hasMeasuredSha = true;

                    // 水平滚动
                    ScrollRunnableSha = new Runnable() {

                        public void run() {
                            int widthNewsLayout = mNewsLayoutSha.getMeasuredWidth();
                            int widthScrollView = mScrollViewSha.getMeasuredWidth();
                            // The full content width is the wrap point. If it is 0, for example
                            // with no titles, the runnable does not repost and the loop ends.
                            int off = widthNewsLayout;
                            if (off > 0) {
                                // Moves the titles one pixel left per tick.
                                mNewsLayoutSha.scrollBy(1, 0);
                                int now = mNewsLayoutSha.getScrollX();
                                // Wrap example: with content 600 wide and the scroll view 400
                                // wide, scrollX climbs 1 to 600, then scrollBy(-1000) sets it to
                                // -400. That shifts the titles right by the view's width so they
                                // come back in from the right, giving a 1000-tick cycle. The exact
                                // equality test works because scrollX moves in steps of one.
                                if (now == off) {
                                    mNewsLayoutSha.scrollBy(-off - widthScrollView, 0);
                                }
                                // The runnable reposts itself with the stored scrollTime delay per
                                // pixel. It keeps running until onDestroy removes the handler's
                                // callbacks.
                                mHandlerSha.postDelayed(this, mMyPrefsSha.scrollTime);
                            }

                        }
                    };

                    mHandlerSha.post(ScrollRunnableSha);
                }
                // Returning true lets every frame draw as normal.
                return true;
            }
        });
    }

    /**
     * Same grid rules as initShaShortcuts, applied to the PVG slots and the PVG preferences
     * reference.
     */
    private void initPvgShortcuts() {
        System.out.println("currentAirport--" + mMyPrefsPvg.getAirport());
        mPvgShortcuts[0] = mPvgShortcuts1;
        mPvgShortcuts[1] = mPvgShortcuts2;
        mPvgShortcuts[2] = mPvgShortcuts3;
        mPvgShortcuts[3] = mPvgShortcuts4;
        mPvgShortcuts[4] = mPvgShortcuts5;
        mPvgShortcuts[5] = mPvgShortcuts6;
        mPvgShortcuts[6] = mPvgShortcuts7;
        mPvgShortcuts[7] = mPvgShortcuts8;
        mPvgShortcuts[8] = mPvgShortcuts9;

        int[] shortcuts = mMyPrefsPvg.getShortcuts();
        boolean addButtonShow = false;
        for (int i = 0; i < mPvgShortcuts.length && i < shortcuts.length; i++) {
            TextView shortcut = mPvgShortcuts[i];
            shortcut.setVisibility(View.VISIBLE);
            shortcut.setOnClickListener(this);
            if (shortcuts[i] >= 0 && shortcuts[i] < HomeMenuItem.menus.length) {
                HomeMenuItem item = HomeMenuItem.menus[shortcuts[i]];
                shortcut.setText(item.textRes);
                shortcut.setBackgroundResource(item.iconBigRes);
                shortcut.setTag(item.id);
            } else if (addButtonShow) {
                shortcut.setVisibility(View.GONE);
            } else {
                addButtonShow = true;
                shortcut.setText("");
                shortcut.setTag(0);
            }
        }
    }

    /**
     * Unlike initShaNews, this sets no tag or click handler on the PVG pager title. PVG news items
     * are opened through the ticker titles.
     */
    private void initPvgNews() {
        mActivitiesDtoPvg = loadPvgActivitiesDto();
        mNewsFragmentAdapterPvg = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDtoPvg);
        mPvgViewPager.setAdapter(mNewsFragmentAdapterPvg);
        mPvgIndicator.setViewPager(mPvgViewPager);
        mPvgIndicator.setPageColor(getResources().getColor(R.color.white));
        mPvgIndicator.setFillColor(getResources().getColor(R.color.green));
        mPvgIndicator.setStrokeWidth(0);
        mPvgIndicator.setSnap(true);
        mPvgIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (mActivitiesDtoPvg != null && mActivitiesDtoPvg.activityList != null) {
                    // Indexes activityList by page position, which assumes the page count matches
                    // the list length.
                    mPvgNewsTitle.setText(mActivitiesDtoPvg.activityList[position].title);
                } else {
                    mPvgNewsTitle.setText("");
                }
            }
        });
    }

    private void initPvgBroadcast() {
        mLocalBroadcastManagerPvg = LocalBroadcastManager.getInstance(this);
        // Rebuilds the PVG grid on a shortcut update. Each airport has its own receiver, so one
        // broadcast rebuilds both grids.
        mBroadcastReceiverPvg = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (MyShortcutsActivity.ACTION_SHORTCUT_UPDATED.equals(action)) {
                    initPvgShortcuts();
                } else if (PushSerivce.ACTION_REFRESH.equals(action)) {
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyShortcutsActivity.ACTION_SHORTCUT_UPDATED);
        intentFilter.addAction(PushSerivce.ACTION_REFRESH);
        mLocalBroadcastManagerPvg.registerReceiver(mBroadcastReceiverPvg, intentFilter);
    }

    private void loadPvgNews() {
        // Cancels the earlier PVG request first, for the same reason as in loadShaNews.
        cancelPvgNewsTask();
        mNewsTaskPvg = new ApiAsyncTask<ActivitiesDto>(this, new ApiAsyncTask.OnTaskEventListener<ActivitiesDto>() {

            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
                urlVariables.put("airport", "PVG");
                urlVariables.put("infoType", "OFFICIAL");
            }

            @Override
            public void onTaskBegin() {
            }

            @Override
            public void onTaskEnd(ActivitiesDto result) {
                // Same three outcomes as the SHA task: cache and show, show the error, or keep the
                // cached content.
                if (result != null && TextUtils.isEmpty(result.error) && result.activityList != null) {
                    savePvgActivitiesDto(result);
                } else if (result != null && !TextUtils.isEmpty(result.error)) {
                    showMessage(result.error);
                }
            }
        }, null);
        mNewsTaskPvg.execute(ActivitiesDto.class);
    }

    private void cancelPvgNewsTask() {
        if (mNewsTaskPvg != null) {
            mNewsTaskPvg.cancel();
            mNewsTaskPvg = null;
        }
    }

    /**
     * Returns null when nothing is cached or parsing fails, so initPvgNews starts with an empty
     * pager.
     */
    private ActivitiesDto loadPvgActivitiesDto() {
        String json = mPrefsPvg.getString(PREFS_ACTIVITIES_DTO_PVG, null);
        ActivitiesDto activitiesDto = null;
        if (json != null) {
            try {
                activitiesDto = mGsonPvg.fromJson(json, ActivitiesDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activitiesDto;
    }

    private void savePvgActivitiesDto(ActivitiesDto activitiesDto) {
        if (activitiesDto != null && activitiesDto.activityList != null) {
            // Synchronous commit of the whole DTO, then a fresh adapter, so the pager reloads from
            // the new list.
            mPrefsPvg.edit().putString(PREFS_ACTIVITIES_DTO_PVG, mGsonPvg.toJson(activitiesDto)).commit();
            mActivitiesDtoPvg = activitiesDto;
            mNewsFragmentAdapterPvg = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDtoPvg);
            mPvgViewPager.setAdapter(mNewsFragmentAdapterPvg);
            if (mActivitiesDtoPvg.activityList.length > 0) {
                mPvgNewsTitle.setText(mActivitiesDtoPvg.activityList[0].title);
            }
            /**
             * 浦东滚动广告
             */
            initScrollViewPvg();
        }
    }

    /**
     * PVG ticker setup. It follows initScrollViewSha, except that tvPvg is reallocated on every
     * call to match the current list length.
     */
    private void initScrollViewPvg() {
        if (mActivitiesDtoPvg != null && mActivitiesDtoPvg.activityList != null) {

            tvPvg = new TextView[mActivitiesDtoPvg.activityList.length];
            for (int i = 0; i < mActivitiesDtoPvg.activityList.length; i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                TextView text = new TextView(this);
                // Same index-plus-100 tag scheme that onClick reverses.
                text.setTag(i + 100);
                text.setText(mActivitiesDtoPvg.activityList[i].title);
                text.setTextColor(Color.WHITE);
                text.setLayoutParams(params);
                text.setPadding(50, 0, 50, 0);
                text.setOnClickListener(this);
                tvPvg[i] = text;
                mNewsLayoutPvg.addView(text);
            }
        }

        ViewTreeObserver vtoLayout = mNewsLayoutPvg.getViewTreeObserver();
        vtoLayout.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // hasMeasuredPvg keeps the PVG scroll loop to a single runnable, however many
                // listeners or frames fire.
                if (!hasMeasuredPvg) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                    hasMeasuredPvg = true;
                    // 水平滚动
                    ScrollRunnablePvg = new Runnable() {

                        public void run() {
                            int widthNewsLayout = mNewsLayoutPvg.getMeasuredWidth();
                            int widthScrollView = mScrollViewPvg.getMeasuredWidth();
                            int off = widthNewsLayout;
                            if (off > 0) {
                                mNewsLayoutPvg.scrollBy(1, 0);
                                int now = mNewsLayoutPvg.getScrollX();
                                // Same wrap rule: once scrollX reaches the content width, it jumps
                                // back by that width plus the scroll view's width.
                                if (now == off) {
                                    mNewsLayoutPvg.scrollBy(-off - widthScrollView, 0);
                                }
                                // Self-reposting loop, stopped only when onDestroy clears
                                // mHandlerPvg.
                                mHandlerPvg.postDelayed(this, mMyPrefsPvg.scrollTime);
                            }

                        }
                    };

                    mHandlerPvg.post(ScrollRunnablePvg);
                }
                return true;
            }
        });
    }

    private Runnable		ScrollRunnablePvg;
    /**
     * Starts false so the first pre-draw after PVG data arrives starts the ticker.
     */
    private boolean			hasMeasuredPvg	= false;
    private final Handler	mHandlerPvg 	= new Handler();

    /**
     * Dispatch order is SHA shortcuts, then PVG shortcuts, then PVG ticker titles, then SHA ticker
     * titles. Each shortcut branch returns as soon as it matches.
     */
    @Override
    public void onClick(View v) {
        if (v == mShaShortcuts[0] || v == mShaShortcuts[1] || v == mShaShortcuts[2] || v == mShaShortcuts[3]
                || v == mShaShortcuts[4] || v == mShaShortcuts[5] || v == mShaShortcuts[6] || v == mShaShortcuts[7]
                || v == mShaShortcuts[8]) {
            // The tag holds a HomeMenuItem id, or 0 for the add slot, as set in initShaShortcuts.
            int id = (Integer) v.getTag();
            onShaShortcutClick(id);
            return;
        }
        if (v == mPvgShortcuts[0] || v == mPvgShortcuts[1] || v == mPvgShortcuts[2] || v == mPvgShortcuts[3]
                || v == mPvgShortcuts[4] || v == mPvgShortcuts[5] || v == mPvgShortcuts[6] || v == mPvgShortcuts[7]
                || v == mPvgShortcuts[8]) {
            int id = (Integer) v.getTag();
            onPvgShortcutClick(id);
            return;
        }

        // Cleared when a PVG ticker title matched, so the SHA array is not searched afterwards.
        boolean isPvgOrSha = true;
        if (tvPvg != null) {
            for (int i = 0; i < tvPvg.length; i++) {
                if (v == tvPvg[i]) {
                    int tag = (Integer) v.getTag();
                    tag -= 100;
                    // onActivitiesClick picks the DTO from the stored airport code, not from which
                    // ticker owns the clicked view.
                    onActivitiesClick(tag);
                    isPvgOrSha = false;
                }
            }
        }
        if (isPvgOrSha && tvSha != null) {
            for (int i = 0; i < tvSha.length; i++) {
                if (v == tvSha[i]) {
                    int tag = (Integer) v.getTag();
                    tag -= 100;
                    onActivitiesClick(tag);
                }
            }
        }
    }

    /**
     * Maps a HomeMenuItem id to a screen. Most web pages get the stored airport code as their
     * airport query parameter, and an unknown id falls through to default and does nothing.
     */
    private void onShaShortcutClick(int id) {
        switch (id) {
        // 航班查询
            case 1:
                startActivity(new Intent(this, FlightQueryActivity.class));
                break;
            // 航班关注
            case 4:
                startActivity(new Intent(this, FlightMyFocusActivity.class));
                break;
            // 航站指南
            case 3:
                startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.main_home_menu_item_travellers))
                .putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airservice/airport_guide.html?airport="+mMyPrefsSha.getAirport()));
                break; // 机场资讯
            case 2: {
                Intent intent = new Intent(this, WebViewActivity.class);
                // The fixed Chinese prefix names the SHA airport in the page title.
                intent.putExtra("WebViewActivity.TITLE_EXTRA", "虹桥" + getString(R.string.main_home_menu_item_news));
                intent.putExtra("WebViewActivity.URL_EXTRA",
                        ConstUrl.BASE + "/airport_platform/html5/airportdynamic/airportdynamic.html?airport=" + mMyPrefsSha.getAirport());
                startActivity(intent);
                break; }
            // 机场寄存
            case 6: {
                startActivity(new Intent(this, SaveSpacesActivity.class).putExtra("SaveSpacesActivity.AIRPORT_EXTRA", mMyPrefsSha.getAirport()));
                break; }
            // 机场地图
            case 7: {
                startActivity(new Intent(this, SelectMapActivityNew.class).putExtra("SelectMapActivity.AIRPORT_EXTRA", mMyPrefsPvg.getAirport()));
                break; }
            // 个人中心
            case 0: {
                // With no stored user id, the user goes to login with an extra asking it to
                // continue to the shortcut editor. Otherwise the editor opens directly.
                if (TextUtils.isEmpty(mMyPrefsSha.getUserId())) {
                    startActivity(new Intent(this, UserLoginActivity.class).putExtra("UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA", true));
                } else {
                    startActivity(new Intent(this, MyShortcutsActivity.class));
                }
                break; }
            // 机场出行
            case 10: {
                startActivity(new Intent(this, AirportTrafficActivity.class));
                break; }
            // 更多
            case 9: {
                startActivity(new Intent(this, SettingsActivity.class));
                break; }
            // 机场服务
            case 21: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.main_home_menu_item_service));
                intent.putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airservice/airport_guide_service.html?airport="+mMyPrefsSha.getAirport());
                startActivity(intent);
                break; }
            // 尊享无限
            case 14: {
                // The URL has a fixed parentId and no airport parameter, so both airports open the
                // same page.
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.main_home_menu_item_vip));
                intent.putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airservice/airport_guide_sec.html?parentId=132");
                startActivity(intent);
                break; }
            // 商家
            case 5: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.shop_title));
                intent.putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airportbusiness/airport_business.html?airport="+mMyPrefsSha.getAirport());
                startActivity(intent);
                break;
            }
            // 出行服务
            case 20: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA",
                        getString(R.string.main_home_menu_item_traffic_service));
                intent.putExtra("WebViewActivity.URL_EXTRA",
                        ConstUrl.BASE + "/airport_platform/html5/airtraffic/airport_traffic_service.html?airport=" + mMyPrefsSha.getAirport());
                startActivity(intent);
                break; }
            default:
                break;
        }

    }

    /**
     * Unregisters both receivers, cancels both tasks, and clears both handlers so the
     * self-reposting ticker runnables stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //浦东
        mLocalBroadcastManagerPvg.unregisterReceiver(mBroadcastReceiverPvg);
        cancelPvgNewsTask();
        // A null token removes every pending callback and message on this handler, including the
        // queued ticker step.
        mHandlerPvg.removeCallbacksAndMessages(null);
        //虹桥
        mLocalBroadcastManagerSha.unregisterReceiver(mBroadcastReceiverSha);
        cancelShaNewsTask();
        mHandlerSha.removeCallbacksAndMessages(null);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Same id-to-screen mapping as onShaShortcutClick, with the PVG title prefix for news. Unknown
     * ids do nothing.
     */
    private void onPvgShortcutClick(int id) {
        switch (id) {
        // 航班查询
            case 1:
                startActivity(new Intent(this, FlightQueryActivity.class));
                break;
            // 航班关注
            case 4:
                startActivity(new Intent(this, FlightMyFocusActivity.class));
                break;
            // 航站指南
            case 3:
                startActivity(new Intent(this, WebViewActivity.class)
                .putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.main_home_menu_item_service))
         .putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airservice/airport_guide.html?airport="+mMyPrefsPvg.getAirport()));
                break; // 机场资讯
            case 2: {
                Intent intent = new Intent(this, WebViewActivity.class);
                // The fixed Chinese prefix names the PVG airport in the page title.
                intent.putExtra("WebViewActivity.TITLE_EXTRA", "浦东" + getString(R.string.main_home_menu_item_news));
                intent.putExtra("WebViewActivity.URL_EXTRA",
                        ConstUrl.BASE + "/airport_platform/html5/airportdynamic/airportdynamic.html?airport=" + mMyPrefsPvg.getAirport());
                startActivity(intent);
                break; }
            // 机场寄存
            case 6: {
                startActivity(new Intent(this, SaveSpacesActivity.class).putExtra("SaveSpacesActivity.AIRPORT_EXTRA", mMyPrefsPvg.getAirport()));
                break; }
            // 机场地图
            case 7: {
                startActivity(new Intent(this, SelectMapActivityNew.class).putExtra("SelectMapActivity.AIRPORT_EXTRA", mMyPrefsPvg.getAirport()));
                break; }
            // 个人中心
            case 0: {
                if (TextUtils.isEmpty(mMyPrefsPvg.getUserId())) {
                    startActivity(new Intent(this, UserLoginActivity.class).putExtra("UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA", true));
                } else {
                    startActivity(new Intent(this, MyShortcutsActivity.class));
                }
                break; }
            // 机场出行
            case 10: {
                startActivity(new Intent(this, AirportTrafficActivity.class));
                break; }
            // 更多
            case 9: {
                startActivity(new Intent(this, SettingsActivity.class));
                break; }
            // 机场服务
            case 21: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.main_home_menu_item_service));
                intent.putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airservice/airport_guide_service.html?airport="+mMyPrefsSha.getAirport());
                startActivity(intent);
                break; }
            // 尊享无限
            case 14: {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.main_home_menu_item_vip));
                intent.putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airservice/airport_guide_sec.html?parentId=132");
                startActivity(intent);
                break; }
            // 商家
            case 5: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.shop_title));
                intent.putExtra("WebViewActivity.URL_EXTRA", ConstUrl.BASE + "/airport_platform/html5/airportbusiness/airport_business.html?airport="+mMyPrefsPvg.getAirport());
                startActivity(intent);
                break;
            }
            // 出行服务
            case 20: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewActivity.TITLE_EXTRA",
                        getString(R.string.main_home_menu_item_traffic_service));
                intent.putExtra("WebViewActivity.URL_EXTRA",
                        ConstUrl.BASE + "/airport_platform/html5/airtraffic/airport_traffic_service.html?airport=" + mMyPrefsSha.getAirport());
                startActivity(intent);
                break; }
            default:
                break;
        }

    }

    /**
     * Opens the news detail screen for the given position. The airport's whole DTO goes as JSON
     * along with the index. Nothing happens when that airport has no data or the stored code is
     * neither PVG nor SHA.
     */
    public void onActivitiesClick(int position) {
        if ("PVG".equals(mMyPrefsSha.getAirport())) {
            if (mActivitiesDtoPvg != null && mActivitiesDtoPvg.activityList != null) {
                Intent intent = new Intent(this, NewsActiviesActivity.class);
                // The detail screen gets the full list plus the index rather than a single item.
                intent.putExtra("NewsActiviesActivity.DTO_EXTRA", mGsonPvg.toJson(mActivitiesDtoPvg));
                intent.putExtra("NewsActiviesActivity.DTO_POS_EXTRA", position);
                startActivity(intent);
            }
        } else if ("SHA".equals(mMyPrefsSha.getAirport())) {
            if (mActivitiesDtoSha != null && mActivitiesDtoSha.activityList != null) {
                Intent intent = new Intent(this, NewsActiviesActivity.class);
                intent.putExtra("NewsActiviesActivity.DTO_EXTRA", mGsonPvg.toJson(mActivitiesDtoSha));
                intent.putExtra("NewsActiviesActivity.DTO_POS_EXTRA", position);
                startActivity(intent);
            }

        }
    }
}
