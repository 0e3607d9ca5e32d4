/*
 * Lists flights for one airport terminal and direction, page by page, and opens a detail screen
 * for a tapped flight. executeWithProgressDialog starts the list request. The overridden
 * prepareUrlVariables supplies the airport, terminal, page and direction, and onTaskEnd receives
 * the PickScreenDto and fills PickScreenAdapter and the XListView paging state. Every reload path
 * sets mStartIndex to 1 first, while load-more increments it. The terminal and direction tabs
 * update mTerminal or mType and then reload. The direction choice is also kept in the
 * application-wide isArr flag, which onActivityCreated reads back to restore the tab colors and
 * column titles.
 */
package com.obdelia.aps.flt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.fragment.ApiFragment;
import com.obdelia.aps.flt.activity.FlightDetailActivity;
import com.obdelia.aps.flt.adapter.PickScreenAdapter;
import com.obdelia.aps.flt.dto.FlightDetailDto;
import com.obdelia.aps.flt.dto.PickScreenDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.DateUtils;

import java.util.Date;
import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class PickScreenFragment extends ApiFragment<PickScreenDto> implements View.OnClickListener {

    /**
     * Default airport and terminal for the no-argument constructor; mTerminal is later rewritten
     * by the terminal tabs.
     */
    private String mAirport = "PVG";
    private String mTerminal = "T1";
    /**
     * Direction sent as oriOrDes: "D" goes with the fly tab and departure titles, "A" with the
     * arrive tab. Being static, the value is shared by every instance and outlives any one
     * fragment.
     */
    public static String mType = "D";

    public PickScreenFragment() {
        super(PickScreenDto.class);
    }

    public PickScreenFragment(String airport, String terminal) {
        super(PickScreenDto.class);
        this.mAirport = airport;
        this.mTerminal = terminal;
    }

    /**
     * Also writes the static mType, so the direction changes for every instance, not just this
     * one.
     */
    public PickScreenFragment(String airport, String terminal, String type) {
        super(PickScreenDto.class);
        this.mAirport = airport;
        this.mTerminal = terminal;
        this.mType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flt_pick_screen, container, false);
    }

    @Override
    public void onResume() {
        // Each resume restarts from page 1, so the list is loaded afresh rather than appended to.
        mStartIndex = 1;
        executeWithProgressDialog(getString(R.string.flt_query_waiting));
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new PickScreenAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh resets to page 1; onTaskEnd then clears the adapter because the
                // result's startIndex is 1 or less.
                mStartIndex = 1;
                executeWithProgressDialog(getString(R.string.flt_query_waiting));
            }

            @Override
            public void onLoadMore() {
                // Skipping while a request runs keeps the page number from advancing twice for one
                // response; if the page fails to load, onTaskEnd undoes the increment.
                if (!isExecuting()) {
                    mStartIndex += 1;
                    executeWithProgressDialog(getString(R.string.flt_query_waiting));
                }
            }
        });
        mListView.setPullLoadEnable(true);
        // 查看详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // -1
                if (position > 0) {
                    // Position 0 is ignored and position n maps to adapter item n-1, e.g. tapping
                    // row 3 opens adapter item 2.
                    PickScreenDto.Flight hotLine = (PickScreenDto.Flight) mAdapter.getItem(position - 1);
                    doDetailTask(hotLine.flightId);
                }
            }
        });


        executeWithProgressDialog(getString(R.string.flt_query_waiting));

        // Selecting T1 sets mTerminal to "T1", resets the page and also starts a query.
        setAirportSelect(R.string.comm_pvg_t1);
        mAirportSelectA.setOnClickListener(this);
        mAirportSelectB.setOnClickListener(this);

        mAirportSelectFly.setOnClickListener(this);
        mAirportSelectArrive.setOnClickListener(this);


        // Restores the direction tab from the application-wide flag, with the same styling as the
        // fly and arrive branches of setAirportSelect but without issuing a query; isArr true
        // means the fly tab and type "D".
        if (MyApplication.getInstance().isArr) {
            mAirportSelectFly.setSelected(true);
            mAirportSelectArrive.setSelected(false);
            mAirportSelectFly.setBackgroundColor(getResources().getColor(R.color.dark_gree));
            mAirportSelectArrive.setBackgroundColor(getResources().getColor(R.color.dark_two));
            mType = "D";
        } else {
            mAirportSelectFly.setSelected(false);
            mAirportSelectArrive.setSelected(true);
            mAirportSelectFly.setBackgroundColor(getResources().getColor(R.color.dark_two));
            mAirportSelectArrive.setBackgroundColor(getResources().getColor(R.color.dark_gree));
            mType = "A";
        }


        // The column headers follow the same flag, so the titles match the restored tab.
        TitleChage(MyApplication.getInstance().isArr);

        // Shows the T1 marker and hides the T2 marker, matching the terminal chosen above.
        mAirportSelectedA.setVisibility(View.VISIBLE);
        mAirportSelectedB.setVisibility(View.GONE);
    }


    private ApiAsyncTask<FlightDetailDto> mDetailTask;

    /**
     * Fetches one flight by id and opens the detail screen; any earlier detail request is
     * cancelled first, so only the request for the latest tap is kept.
     */
    private void doDetailTask(final long flightId) {
        cancelDetailTask();

        mDetailTask = new ApiAsyncTask<FlightDetailDto>(getActivity(),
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
                        // A result with empty error text opens the detail screen, a result with
                        // error text shows it in a toast, and a null result does nothing.
                        if (result != null && TextUtils.isEmpty(result.error)) {
                            showFlightDetail(result);
                        } else if (result != null && !TextUtils.isEmpty(result.error)) {
                            // 发送处理错误
                            Toast.makeText(getActivity(), result.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, getString(R.string.flt_query_waiting));
        mDetailTask.execute(FlightDetailDto.class);
    }

    /**
     * Cancels and drops the held detail request; does nothing when none is held.
     */
    private void cancelDetailTask() {
        if (mDetailTask != null) {
            mDetailTask.cancel();
            mDetailTask = null;
        }
    }

    private void showFlightDetail(FlightDetailDto result) {
        Intent intent = new Intent(getActivity(), FlightDetailActivity.class);
        // The whole DTO is passed as a Gson JSON string under this extra key, so the detail
        // activity has to read it with the same key.
        intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", new Gson().toJson(result));
        startActivity(intent);
    }


    /**
     * Sets the three column headers to planned departure, destination and actual departure when
     * isArr is true, and to planned arrival, origin and actual arrival otherwise.
     */
    private void TitleChage(boolean isArr) {
        if (isArr) {
            one.setText("计划出发");
            two.setText("目的地");
            three.setText("实际出发");
        } else {
            one.setText("计划到达");
            two.setText("始发地");
            three.setText("实际到达");
        }
    }

    @InjectView(R.id.list)
    private XListView mListView;
    @InjectView(R.id.refreshTime)
    private TextView mRefreshTime;
    @InjectView(R.id.airportA)
    private TextView mAirportSelectA;
    @InjectView(R.id.airportB)
    private TextView mAirportSelectB;
    @InjectView(R.id.airportfly)
    private TextView mAirportSelectFly;
    @InjectView(R.id.airportarrive)
    private TextView mAirportSelectArrive;
    @InjectView(R.id.tab_btn_selectA)
    private TextView mAirportSelectedA;
    @InjectView(R.id.tab_btn_selectB)
    private TextView mAirportSelectedB;

    @InjectView(R.id.one)
    private TextView one;
    @InjectView(R.id.three)
    private TextView three;
    @InjectView(R.id.two)
    private TextView two;
    private PickScreenAdapter mAdapter;
    /**
     * One-based page number sent as startIndex; 1 is the first page.
     */
    private int mStartIndex;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Query parameters for the list request; all four come from fields, so the tabs must update
     * those fields before they start a query.
     */
    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        // 参数
        urlVariables.put("airport", mAirport);
        urlVariables.put("terminal", mTerminal);
        urlVariables.put("startIndex", String.valueOf(mStartIndex));
        urlVariables.put("oriOrDes", mType);
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(PickScreenDto result) {
        // Success means a non-null result with empty error text.
        if (result != null && TextUtils.isEmpty(result.error)) {
            // 先删除原来的值
            if (result.startIndex <= 1) {
                mAdapter.clear();
            }
            // 添加新值
            if (result.flightList != null) {
                for (PickScreenDto.Flight hotLine : result.flightList) {
                    mAdapter.add(hotLine);
                }
            }
            // 分页信息
            mListView.setPageCount(result.pageCount);
            // The next page is the returned startIndex plus one, e.g. a response for page 2 sets
            // next page 3; the page count tells the list when to stop offering more.
            mListView.setNextPage(result.startIndex + 1);
            // 显示数据
            mAdapter.notifyDataSetChanged();
        } else if (mStartIndex > 1) {
            // On failure the page number steps back, so the next load-more asks for the same page
            // again: if page 3 fails the index returns to 2, and the next load-more requests 3.
            // Page 1 is left as it is.
            mStartIndex--;
        }
        // Runs after success and failure alike, so the refresh and load-more indicators are
        // stopped in both cases.
        onLoad();
    }

    /**
     * Stops both list indicators and stamps the current time into the update label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // 同步更新时间
        mRefreshTime.setText("当前数据更新时间:" + DateUtils.formatDateTime2(new Date()));
    }

    /**
     * Routes the four tabs through setAirportSelect; the direction tabs first store the choice in
     * the application-wide isArr flag and retitle the columns.
     */
    @Override
    public void onClick(View v) {
        if (v == mAirportSelectA) {
            setAirportSelect(R.string.comm_pvg_t1);
        } else if (v == mAirportSelectB) {
            setAirportSelect(R.string.comm_pvg_t2);
        } else if (v == mAirportSelectFly) {
            MyApplication.getInstance().isArr = true;
            TitleChage(true);
            setAirportSelect(R.string.comm_airport_fly);
        } else if (v == mAirportSelectArrive) {
            MyApplication.getInstance().isArr = false;
            TitleChage(false);
            setAirportSelect(R.string.comm_airport_arrive);
        }
    }

    /**
     * Applies one tab choice, identified by its string resource id, then resets to page 1 and
     * reloads. A terminal choice updates mTerminal and the selection markers; a direction choice
     * updates mType and swaps the green and dark backgrounds. An id that matches no branch only
     * resets and reloads.
     */
    private void setAirportSelect(int string) {
        if (string == R.string.comm_pvg_t1) {
            mAirportSelectA.setSelected(true);
            mAirportSelectB.setSelected(false);
            mAirportSelectedA.setVisibility(View.VISIBLE);
            mAirportSelectedB.setVisibility(View.GONE);
            mTerminal = "T1";
        } else if (string == R.string.comm_pvg_t2) {
            mAirportSelectA.setSelected(false);
            mAirportSelectB.setSelected(true);
            mAirportSelectedA.setVisibility(View.GONE);
            mAirportSelectedB.setVisibility(View.VISIBLE);
            mTerminal = "T2";
        } else if (string == R.string.comm_airport_fly) {
            mAirportSelectFly.setSelected(true);
            mAirportSelectArrive.setSelected(false);
            mAirportSelectFly.setBackgroundColor(getResources().getColor(R.color.dark_gree));
            mAirportSelectArrive.setBackgroundColor(getResources().getColor(R.color.dark_two));
            mType = "D";
        } else if (string == R.string.comm_airport_arrive) {
            mAirportSelectFly.setSelected(false);
            mAirportSelectArrive.setSelected(true);
            mAirportSelectFly.setBackgroundColor(getResources().getColor(R.color.dark_two));
            mAirportSelectArrive.setBackgroundColor(getResources().getColor(R.color.dark_gree));
            mType = "A";
        }
        mStartIndex = 1;
        executeWithProgressDialog(getString(R.string.flt_query_waiting));
    }
}
