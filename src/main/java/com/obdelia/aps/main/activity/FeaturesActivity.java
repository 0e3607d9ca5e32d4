/*
 * Shows feature pages that are seen once per app version and records that they were seen. The
 * pager has one page per image plus one trailing page. Reaching that page, or tapping the start
 * button, runs doStart, which stores a per-version flag in preferences and finishes. The back key
 * only works when the launching intent sets CAN_BACK_EXTRA.
 */
package com.obdelia.aps.main.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.viewpagerindicator.CirclePageIndicator;

import roboguice.activity.RoboFragmentActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 特性显示
 */
public class FeaturesActivity extends RoboFragmentActivity {

    /**
     * 允许后退
     */
    public static final String CAN_BACK_EXTRA = "FeaturesActivity.CAN_BACK_EXTRA";

    /**
     * 偏向值(每个版本只显示一次)
     */
    public static final String PREF_SHOWN = "FeaturesActivity.PREF_SHOWN";

    /**
     * 显示图片
     */
    public static final int[] FEATURE_IMAGES = new int[]{
            R.drawable.main_feature_1, R.drawable.main_feature_2, R.drawable.main_feature_3
    };

    @InjectView(R.id.pager)
    private ViewPager mViewPager;
    @InjectView(R.id.indicator)
    private CirclePageIndicator mIndicator;
    @InjectView(R.id.start)
    private Button mStart;

    private FragmentStatePagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_features);

        mPagerAdapter = new FeaturesPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mIndicator.setViewPager(mViewPager);
        mIndicator.setPageColor(getResources().getColor(R.color.dark_gray));
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeWidth(0);
        mIndicator.setSnap(true);

        float density = getResources().getDisplayMetrics().density;
        // The radius is 3.5 dp converted to pixels, e.g. 7 px at density 2.0.
        mIndicator.setRadius((float) 3.5 * density);

        // The listener is registered on the indicator, which is bound to the pager. A position
        // equal to FEATURE_IMAGES.length is the trailing page with no image: index 3 when there
        // are three images.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == FEATURE_IMAGES.length) {
                    doStart();
                }
            }
        });

        // The start button is hidden here, though its click handler still runs doStart if the
        // button is shown.
        mStart.setVisibility(View.GONE);
        mStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doStart();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The extra defaults to false, so back is ignored unless the caller allows it.
        if (getIntent().getBooleanExtra(CAN_BACK_EXTRA, false)) {
            super.onBackPressed();
        }
    }

    /**
     * 执行实际操作
     */
    private void doStart() {
        // 标记为已经显示
        SharedPreferences pref = getSharedPreferences(FeaturesActivity.class.getName(), MODE_PRIVATE);
        // The version name is appended to the key, so each version has its own flag and a new
        // version shows the pages again; commit writes synchronously before finish.
        pref.edit().putBoolean(PREF_SHOWN + MyApplication.getInstance().getVersionName(), true).commit();

        // 关闭画面
        finish();
    }


    /**
     * One pager page, showing the image id passed in its arguments.
     */
    public static class FeaturesFragment extends RoboFragment {

        /**
         * 图片ID
         */
        public static final String EXTRA_IMAGE_ID = "FeaturesFragment.EXTRA_IMAGE_ID";

        /**
         * 序号
         */
        public static final String EXTRA_INDEX = "FeaturesFragment.EXTRA_INDEX";

        @InjectView(R.id.image1)
        private ImageView mImage1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.main_feature_fragment, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // getInt returns 0 for a missing key, so the trailing page keeps whatever image the
            // layout defines.
            if (getArguments().getInt(EXTRA_IMAGE_ID) != 0) {
                mImage1.setImageResource(getArguments().getInt(EXTRA_IMAGE_ID));
            }
            // 如果是最后一页则添加点击处理
            int index = getArguments().getInt(EXTRA_INDEX);
            // Index FEATURE_IMAGES.length - 1 is the last image page: 2 when there are three
            // images.
            if (index == FEATURE_IMAGES.length - 1) {
                // 结束处理
                mImage1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof FeaturesActivity) {
                        }
                    }
                });
            }
        }

    }


    /**
     * getCount is one more than the number of images. getItem gives every page its index but gives
     * an image id only to positions below the image count, e.g. position 3 gets only index 3.
     */
    private static class FeaturesPagerAdapter extends FragmentStatePagerAdapter {

        public FeaturesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return FEATURE_IMAGES.length + 1;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt(FeaturesFragment.EXTRA_INDEX, position);
            if (position < FEATURE_IMAGES.length) {
                args.putInt(FeaturesFragment.EXTRA_IMAGE_ID, FEATURE_IMAGES[position]);
            }
            Fragment fragment = new FeaturesFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
