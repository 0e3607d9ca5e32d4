/*
 * Runs a flight-number search screen: the user types a flight number and picks yesterday, today,
 * tomorrow or a date returned by a calendar screen. The fragment then sends an ApiAsyncTask query,
 * and the result count decides between a message, a detail screen or a list screen. Date state is
 * split between mDateSelected, which chooses a slot, and boolmDateSelected, which decides whether
 * slot 2 means today or the calendar date. Each search with a non-empty number is added to a
 * HistoryManager shown in a sliding swipe-list panel, and tapping an entry copies it back into the
 * input. Listeners and the date receiver are set up in onActivityCreated, and the receiver and any
 * pending search are released in onDestroyView.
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
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.activity.DateSelectActivity;
import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.flt.activity.FlightCalenderActivity;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.activity.FlightListActivity;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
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
 * Acts as the click handler for every date, search and history button, as the delete callback for
 * history rows, and as the host activity's close hook for the history panel.
 */
public class FlightQueryFlightFragment extends MyFragment implements FlightQueryHistoryAdapter.OnHistoryDeleteListener, View.OnClickListener,
        FlightQueryActivity.OnHistoryCloseListener {

    @InjectView(R.id.search_btn)
    private Button mSearchBtn;
    @InjectView(R.id.edit_flight_num)
    private EditText mEditFlight;
    @InjectView(R.id.history_btn_open)
    private TextView mHistoryBtnOpen;
    @InjectView(R.id.history_btn_close)
    private TextView mHistoryBtnClose;
    @InjectView(R.id.history_list)
    private SwipeListView mHistoryList;
    @InjectView(R.id.history_panel)
    private LinearLayout mHistoryPanel;
    /**
     * Source for both the adapter rows and the position lookups in the swipe listener, so a tapped
     * position indexes the same list the user sees.
     */
    private HistoryManager mHistoryManager;
    private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter;

    @InjectView(R.id.yesterday_week)
    private TextView mTextYesterdayWeek;
    @InjectView(R.id.yesterday_date)
    private TextView mTextYesterdayDate;
    @InjectView(R.id.yesterday)
    private LinearLayout mBtnYesterday;

    @InjectView(R.id.today_week)
    private TextView mTextTodayWeek;
    @InjectView(R.id.today_date)
    private TextView mTextTodayDate;
    @InjectView(R.id.today)
    private LinearLayout mBtnToday;

    @InjectView(R.id.tomorrow_week)
    private TextView mTextTomorrowWeek;
    @InjectView(R.id.tomorrow_date)
    private TextView mTextTomorrowDate;
    @InjectView(R.id.tomorrow)
    private LinearLayout mBtnTomorrow;

    @InjectView(R.id.week_week)
    private TextView mTextWeekWeek;
    @InjectView(R.id.week_date)
    private TextView mTextWeekDate;
    @InjectView(R.id.week)
    private LinearLayout mBtnWeek;

    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    private MyPreferences mMyPrefs;

    /**
     * Slot chosen by selectDate: 1 is yesterday, 2 is today or the calendar date, and 3 is
     * tomorrow. getSelectedDate and getSelectedWeek read it.
     */
    private int mDateSelected;
    /**
     * Captured once when the fragment object is built, and all three fixed date labels are
     * computed from it rather than from the current clock.
     */
    private Calendar mToday = Calendar.getInstance();
    /**
     * Replaced by the Calendar carried in the date broadcast.
     */
    private Calendar mSelectedCalendar = Calendar.getInstance();
    /**
     * Matched in onActivityResult together with result code 20 to recognise a reply from the
     * calendar screen.
     */
    int requestCodeCalender=111;
    // true when the date picked from the calendar replaces today's date
    private boolean boolmDateSelected=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flt_query_flight, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fills the fixed labels before any click can read them through getSelectedDate.
        updateDateInfo(mToday);

        mMyPrefs = MyApplication.getInstance().getMyPrefs();

        mBtnYesterday.setOnClickListener(this);
        mBtnToday.setOnClickListener(this);
        // Starting highlight: today carries the drawable and the week button is plain white.
        // onClick and onActivityResult swap these two backgrounds.
        mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
        mBtnTomorrow.setOnClickListener(this);
        mBtnWeek.setOnClickListener(this);
        mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mSearchBtn.setOnClickListener(this);
        mHistoryBtnOpen.setOnClickListener(this);
        mHistoryBtnClose.setOnClickListener(this);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The Calendar arrives as a serializable extra and is stored before the labels are
        // refreshed.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Calendar calendar = (Calendar) intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");

                mSelectedCalendar = calendar;

                updateDateInfo(mSelectedCalendar);
            }
        };
        // Registered here and unregistered in onDestroyView, so this pair has to stay in these two
        // callbacks.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(DateSelectActivity.ACTION_SELECTED_DATE));

        mHistoryManager = new HistoryManager(getActivity(), FlightQueryFlightFragment.class, 5);
        mFlightQueryHistoryAdapter = new FlightQueryHistoryAdapter(getActivity(), mHistoryManager, this);
        mHistoryList.setAdapter(mFlightQueryHistoryAdapter);
        // Front and back taps both count as picking the row, and the position indexes the
        // manager's histories list.
        mHistoryList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                String key = mHistoryManager.getHistories().get(position);
                onHistorySelected(key);
            }

            @Override
            public void onClickBackView(int position) {
                String key = mHistoryManager.getHistories().get(position);
                onHistorySelected(key);
            }
        });

        // Converts dp to pixels: with a density of 2.0 the left offset is 185 × 2 = 370 px, while
        // the right offset stays 0.
        float density = getResources().getDisplayMetrics().density;

        mHistoryList.setSwipeMode(3);
        mHistoryList.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        mHistoryList.setSwipeActionRight(SwipeListView.SWIPE_ACTION_REVEAL);
        mHistoryList.setOffsetLeft(density * 185);
        mHistoryList.setOffsetRight(density * 0);
        mHistoryList.setAnimationTime(150);
        mHistoryList.setSwipeOpenOnLongPress(true);

        // Any editor action, whatever its id or key event, starts a search, and returning true
        // consumes it.
        mEditFlight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doSearch();
                return true;
            }
        });
        // Marks today as selected so that slot 2 is the default before the user touches a date.
        selectDate(2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The pending search is cancelled here as well, alongside the receiver.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        cancelSearchTask();
    }

    /**
     * Stores the slot and toggles the selected state of the three fixed date buttons. An id
     * outside 1 to 3 is stored but leaves the buttons as they were. The week button's look is
     * driven by background swaps in onClick, not by this method.
     */
    public void selectDate(int dateId) {
        this.mDateSelected = dateId;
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
     * Returns the date label text for the current slot. For slot 2, the calendar date is used only
     * when boolmDateSelected is true and the week date label is non-empty. For example, after
     * tapping today it returns today's label even if a calendar date is still shown. Any other
     * slot falls back to today.
     */
    public String getSelectedDate() {
        String selectDate;
        switch (mDateSelected) {
            case 1:
                selectDate = mTextYesterdayDate.getText().toString();
                break;
            case 2:
                if(mTextWeekDate.getText().toString().equals("")||boolmDateSelected ==false ){
                    selectDate = mTextTodayDate.getText().toString();
                }else{
                    selectDate = mTextWeekDate.getText().toString();
                }
                break;
            case 3:
                selectDate = mTextTomorrowDate.getText().toString();
                break;
            default:
                selectDate = mTextTodayDate.getText().toString();
                break;
        }
        return selectDate;
    }

    /**
     * Mirrors getSelectedDate for the weekday label, except that slot 2 compares the week label
     * against the fixed text below rather than against empty.
     */
    public String getSelectedWeek() {
        String selectWeek;
        switch (mDateSelected) {
            case 1:
                selectWeek = mTextYesterdayWeek.getText().toString();
                break;
            case 2:
                if(!mTextWeekWeek.getText().toString().equals("本周") &&boolmDateSelected ==true){
                    selectWeek = mTextWeekWeek.getText().toString();
                }else{
                    selectWeek = mTextTodayWeek.getText().toString();
                }
                break;
            case 3:
                selectWeek = mTextTomorrowWeek.getText().toString();
                break;
            default:
                selectWeek = mTextTodayWeek.getText().toString();
                break;
        }
        return selectWeek;
    }

    @Override
    public void onClick(View v) {
        // Today and the week button share slot 2, and only the flag and the swapped backgrounds
        // tell them apart.
        if (v == mBtnToday) {
            boolmDateSelected=false;
            mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
            mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
            selectDate(2);
        } else if (v == mBtnTomorrow) {
            // Tomorrow and yesterday change only the slot, so an earlier calendar highlight and
            // flag stay as they were.
            selectDate(3);
        } else if (v == mBtnYesterday) {
            selectDate(1);
        } else if (v == mSearchBtn) {
            doSearch();
        } else if (v == mHistoryBtnOpen) {
            showPanel();
        } else if (v == mHistoryBtnClose) {
            hidePanel();
        } else if (v == mBtnWeek) {
            // Set before the calendar opens, so a search started before the reply already uses the
            // week label. onActivityResult clears it if the calendar returns without result code
            // 20.
            boolmDateSelected=true;
            mBtnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
            mBtnToday.setBackgroundColor(Color.parseColor("#FFFFFF"));
            selectDate(2);
            doCalender();
        }
    }

    /**
     * Opens the calendar screen for a result, passing the current week date text under the
     * weekdate key.
     */
    private void doCalender() {
        Intent intent=new Intent(getActivity(),FlightCalenderActivity.class);
        intent.putExtra("weekdate",mTextWeekDate.getText());
        startActivityForResult(intent,requestCodeCalender);

    }

    /**
     * Request 111 with result code 20 copies the returned weekdate and weekweek extras into the
     * week labels and keeps the calendar highlight. Any other pair, including replies to other
     * request codes, clears the flag and moves the highlight back to today.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCodeCalender == requestCode&&20== resultCode){
            mTextWeekDate.setText(data.getExtras().getString("weekdate"));
            mTextWeekWeek.setText(data.getExtras().getString("weekweek"));
            mBtnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
            mBtnToday.setBackgroundColor(Color.parseColor("#FFFFFF"));

            boolmDateSelected=true;
        }else{
            boolmDateSelected=false;
            mBtnToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
            mBtnWeek.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rewrites the fixed labels from mToday. One day is 1000 × 60 × 60 × 24 = 86,400,000 ms, which
     * still fits in an int; it is subtracted for yesterday and added for tomorrow.
     */
    private void updateDateInfo(Calendar c) {
        mTextYesterdayWeek.setText(getActivity().getString(R.string.comm_yesterday));
        mTextYesterdayDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() - (1000 * 60 * 60 * 24))));

        mTextTodayWeek.setText(getActivity().getString(R.string.comm_today));
        mTextTodayDate.setText(DateUtils.formatDate(mToday.getTime()));

        mTextTomorrowWeek.setText(getActivity().getString(R.string.comm_tomorrow));
        mTextTomorrowDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() + (1000 * 60 * 60 * 24))));
    }

    /**
     * Makes the panel visible before animating it in, and turns off paging in a host
     * FlightQueryActivity while the panel is open.
     */
    private void showPanel() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_show);
        mHistoryPanel.setVisibility(View.VISIBLE);
        mHistoryPanel.startAnimation(anim);

        if (getActivity() instanceof FlightQueryActivity) {
            ((FlightQueryActivity) getActivity()).setPagingEnabled(false);
        }
    }

    /**
     * The panel becomes GONE only when the hide animation ends, so it stays on screen while the
     * animation plays. Paging is turned back on at that same moment.
     */
    private void hidePanel() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_hide);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mHistoryPanel.setVisibility(View.GONE);

                if (getActivity() instanceof FlightQueryActivity) {
                    ((FlightQueryActivity) getActivity()).setPagingEnabled(true);
                }
            }
        });
        mHistoryPanel.startAnimation(anim);
    }

    @Override
    public void onHistoryDelete(String key) {
        mHistoryList.closeOpenedItems();
        mHistoryManager.deleteHistory(key);
        mFlightQueryHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the picked number into the input and hides the panel, without starting a search.
     */
    private void onHistorySelected(String key) {
        mHistoryList.closeOpenedItems();
        mEditFlight.setText(key);
        hidePanel();
    }

    /**
     * Does nothing unless the host is a BaseActivity. The number and date are read once into
     * finals for the URL callback. Any earlier task is cancelled first, so mSearchTask holds only
     * the newest request.
     */
    public void doSearch() {

        if (getActivity() instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.closeSoftKeypad();
            cancelSearchTask();

            final String flightNo = mEditFlight.getText().toString();
            final String flightDate = getSelectedDate();

            // An empty number is still searched but is not added to history.
            if (!TextUtils.isEmpty(flightNo)) {
                mHistoryManager.addHistory(flightNo);
                mFlightQueryHistoryAdapter.notifyDataSetChanged();
            }

            mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>(getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {
                @Override
                public void prepareUrlVariables(Map<String, String> urlVariables) {
                    urlVariables.put("flightNo", flightNo);
                    urlVariables.put("flightDate", flightDate);
                    urlVariables.put("startIndex", "");
                    urlVariables.put("airport", mMyPrefs.getAirport());
                }

                @Override
                public void onTaskBegin() {

                }

                @Override
                public void onTaskEnd(FlightsByFlightNoDto result) {

                    // A null result shows nothing, and a non-empty error shows that message. With
                    // no error, the count picks the outcome: 0 shows the no-result message, 1
                    // opens the detail screen, more than 1 opens the list, and a negative count
                    // does nothing.
                    if (result != null && TextUtils.isEmpty(result.error)) {

                        if (result.totalCount == 0) {
                            baseActivity.showMessage(R.string.flt_query_no_result);
                        } else if (result.totalCount == 1) {
                            showFlightDetail(result);
                        } else if (result.totalCount > 1) {
                            showFlightList(result);
                        }

                    } else if (result != null && !TextUtils.isEmpty(result.error)) {
                        baseActivity.showMessage(result.error);
                    }
                }
            }, getString(R.string.flt_query_waiting));

            mSearchTask.execute(FlightsByFlightNoDto.class);
        }
    }

    /**
     * Clears the field after cancelling, so a repeated call or a later doSearch finds no old task.
     */
    private void cancelSearchTask() {
        if (mSearchTask != null) {
            mSearchTask.cancel();
            mSearchTask = null;
        }
    }

    /**
     * Serializes the whole result to JSON with Gson and passes it as the detail extra.
     */
    private void showFlightDetail(FlightsByFlightNoDto result) {
        Intent intent = new Intent(getActivity(), FlightDetailActivity.class);
        intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", new Gson().toJson(result));
        startActivity(intent);
    }

    /**
     * Reads the input and date labels again when the result arrives, so the list gets their
     * current values rather than the ones captured for the request. The first page is passed as
     * JSON.
     */
    private void showFlightList(FlightsByFlightNoDto result) {
        String queryKey = mEditFlight.getText().toString();
        String queryDate = getSelectedDate();
        String queryWeek = getSelectedWeek();
        Intent intent = new Intent(getActivity(), FlightListActivity.class);
        intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
        intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", queryDate);
        intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", queryWeek);
        intent.putExtra("FlightListActivity.QUERY_KEY_EXTRA", queryKey);
        startActivity(intent);
    }

    /**
     * Holds one task at a time: each doSearch replaces it and cancelSearchTask clears it.
     */
    private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;

    @Override
    public boolean onHistoryClose() {
        boolean consumed = false;

        if (mHistoryPanel.getVisibility() == View.VISIBLE) {
            consumed = true;
            hidePanel();
        }

        return consumed;
    }
}
