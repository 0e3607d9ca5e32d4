/*
 * Each instance loads one level of the facility tree from the server and shows it: a list for the
 * two category levels, or a pager with one page per floor for places. A tap on a list row starts a
 * new instance with the next level's key and uses the row's name as the title, so the levels stack
 * up as instances of this class. Every request goes through the private Listener base, which adds
 * the airport. Every result goes through ok(), which filters failures. mTask holds the single
 * request a level makes.
 */
package com.obdelia.aps.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.comm.dto.BaseDto;
import com.obdelia.aps.map.adapter.AllFacilitiesAdapter;
import com.obdelia.aps.map.adapter.FacilitiesDetailAdapter;
import com.obdelia.aps.map.adapter.MapFragmentAdapter;
import com.obdelia.aps.map.dto.AllFacilitiesDto;
import com.obdelia.aps.map.dto.FacilitiesDetailDto;
import com.obdelia.aps.map.dto.MapDetailDto;
import com.obdelia.aps.utils.ApiAsyncTask;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Facility picker for the route planner, one screen per level: all categories, then the
 * sub-categories of one category (CATEGORY_EXTRA), then the places of one sub-category
 * (TWO_CLASS_EXTRA), a page per floor. Every level registers with MyApplication's finish list,
 * so the whole chain closes once a place is picked.
 */
public class AllFacilitiesActivity extends BaseActivity {

    /**
     * Key of a category, its categoryAirMapId; when present it selects the sub-category level.
     */
    public static final String CATEGORY_EXTRA = "AllFacilitiesActivity.CATEGORY_EXTRA";
    /**
     * Key of a sub-category; when present it wins over CATEGORY_EXTRA and selects the place level.
     */
    public static final String TWO_CLASS_EXTRA = "AllFacilitiesActivity.TWO_CLASS_EXTRA";
    /**
     * Title for the next level, taken from the tapped row's name; it is absent at the top level,
     * where the default title string is used.
     */
    public static final String TITLE_EXTRA = "AllFacilitiesActivity.TITLE_EXTRA";

    @InjectView(R.id.list)
    private ListView mListView;
    @InjectView(R.id.pager)
    private ViewPager mViewPager;
    @InjectView(R.id.map_floor_name)
    private TextView mFloorName;

    /**
     * Kept so that onDestroy can cancel it; each instance starts only the one load chosen in
     * onCreate.
     */
    private ApiAsyncTask<?> mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_all_facilities);
        MyApplication.getInstance().addFinishable(this);
        String title = getIntent().getStringExtra(TITLE_EXTRA);
        mTextTitle.setText(title != null ? title : getString(R.string.map_all_facilities_title));
        mBtnTopRight.setVisibility(View.INVISIBLE);

        String twoClass = getIntent().getStringExtra(TWO_CLASS_EXTRA);
        String category = getIntent().getStringExtra(CATEGORY_EXTRA);
        // The deepest level is checked first, so if both keys were present the place level would
        // win; with neither key, the top-level categories load.
        if (twoClass != null) {
            loadPlaces(twoClass);
        } else if (category != null) {
            loadSubCategories(category);
        } else {
            loadCategories();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel();
        }
    }

    /**
     * Starts the next level as a new instance of this activity, carrying one level key and the
     * title for that screen.
     */
    private void open(String extra, String value, String title) {
        startActivity(new Intent(this, AllFacilitiesActivity.class).putExtra(extra, value).putExtra(TITLE_EXTRA, title));
    }

    /**
     * Top level: the adapter is attached empty and filled when the response arrives, and a tapped
     * category opens its sub-category level.
     */
    private void loadCategories() {
        final AllFacilitiesAdapter adapter = new AllFacilitiesAdapter(this);
        adapter.setImageLoader(ImageLoader.getInstance());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AllFacilitiesDto.AllFacilities item = adapter.getItem(position);
                open(CATEGORY_EXTRA, item.categoryAirMapId, item.name);
            }
        });
        ApiAsyncTask<AllFacilitiesDto> task = new ApiAsyncTask<AllFacilitiesDto>(this, new Listener<AllFacilitiesDto>() {
            @Override
            public void onTaskEnd(AllFacilitiesDto result) {
                if (ok(result) && result.list != null) {
                    for (AllFacilitiesDto.AllFacilities item : result.list) {
                        adapter.add(item);
                    }
                }
            }
        }, getString(R.string.map_msg_loading));
        mTask = task;
        task.execute(AllFacilitiesDto.class);
    }

    private void loadSubCategories(final String categoryAirMapId) {
        final FacilitiesDetailAdapter adapter = new FacilitiesDetailAdapter(this);
        adapter.setImageLoader(ImageLoader.getInstance());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FacilitiesDetailDto.FacilitiesDetail item = adapter.getItem(position);
                open(TWO_CLASS_EXTRA, item.twoClass, item.name);
            }
        });
        ApiAsyncTask<FacilitiesDetailDto> task = new ApiAsyncTask<FacilitiesDetailDto>(this, new Listener<FacilitiesDetailDto>() {
            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
                // Calls super first so the airport variable stays alongside the category key.
                super.prepareUrlVariables(urlVariables);
                urlVariables.put("categoryAirMapId", categoryAirMapId);
            }

            @Override
            public void onTaskEnd(FacilitiesDetailDto result) {
                if (ok(result) && result.list != null) {
                    for (FacilitiesDetailDto.FacilitiesDetail item : result.list) {
                        adapter.add(item);
                    }
                }
            }
        }, getString(R.string.map_msg_loading));
        mTask = task;
        task.execute(FacilitiesDetailDto.class);
    }

    private void loadPlaces(final String twoClass) {
        // Place level: the list is hidden, and the results are shown as one pager page per floor
        // instead.
        mListView.setVisibility(View.GONE);
        ApiAsyncTask<MapDetailDto> task = new ApiAsyncTask<MapDetailDto>(this, new Listener<MapDetailDto>() {
            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
                super.prepareUrlVariables(urlVariables);
                // The place request is narrowed to the terminal stored in the preferences, as well
                // as the airport.
                urlVariables.put("terminal", MyApplication.getInstance().getMyPrefs().getTerminal());
                urlVariables.put("twoClass", twoClass);
            }

            @Override
            public void onTaskEnd(final MapDetailDto result) {
                // A failed response, or one without a list, leaves the screen blank; ok() has
                // already shown any server error.
                if (!ok(result) || result.list == null) {
                    return;
                }
                // An empty floor list gets a message, and the pager stays hidden.
                if (result.list.length == 0) {
                    showMessage(R.string.map_all_facilities_empty);
                    return;
                }
                mFloorName.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mViewPager.setAdapter(new MapFragmentAdapter(getSupportFragmentManager(), result.list));
                mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // result is final so this listener indexes the same floor array the
                        // adapter pages over; page n shows the name of floor n.
                        mFloorName.setText(result.list[position].name);
                    }
                });
                // Set directly because the page-change listener is not called for the first page
                // shown.
                mFloorName.setText(result.list[0].name);
            }
        }, getString(R.string.map_msg_loading));
        mTask = task;
        task.execute(MapDetailDto.class);
    }

    /** A null result has already been reported by ApiAsyncTask; a server error is shown here. */
    private boolean ok(BaseDto result) {
        // TextUtils.isEmpty treats a null error and an empty one alike, so only a non-empty
        // message counts as a server error.
        if (result != null && !TextUtils.isEmpty(result.error)) {
            showMessage(result.error);
            return false;
        }
        // Reached for a null result or an error-free one; null gives false without a second
        // message.
        return result != null;
    }

    /** Every level asks for the current airport's data. */
    private abstract class Listener<T> implements ApiAsyncTask.OnTaskEventListener<T> {
        /**
         * Subclasses that add variables must call super to keep the airport.
         */
        @Override
        public void prepareUrlVariables(Map<String, String> urlVariables) {
            urlVariables.put("airport", MyApplication.getInstance().getMyPrefs().getAirport());
        }

        @Override
        public void onTaskBegin() {
        }
    }
}
