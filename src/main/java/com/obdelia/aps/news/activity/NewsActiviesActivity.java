/*
 * Shows airport activity or notice entries as swipeable pages, with left and right arrows that
 * fade in and out to show whether more pages lie on either side. onCreate either parses a JSON
 * copy of the data passed in the intent and feeds it straight to onTaskEnd, or calls the inherited
 * executeWithProgressDialog, with prepareUrlVariables filling the airport and infoType URL
 * variables from the intent. onTaskEnd builds the pager adapter, moves to the starting page and
 * sets the first arrow state; after that, page changes and arrow clicks keep the pager and the
 * arrows in step. showOrHideArrow records the wanted state in a field that the fade-out listener
 * reads when an animation ends, because only that listener hides an arrow that was visible.
 */
package com.obdelia.aps.news.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.news.adapter.NewsCollectionPagerAdapter;
import com.obdelia.aps.news.dto.ActivitiesDto;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * <p/> 消息列表界面
 */
public class NewsActiviesActivity extends ApiActivity<ActivitiesDto> implements
        View.OnClickListener{

    /**
     * Starting page index. It is set from DTO_POS_EXTRA only when a DTO comes with the intent;
     * otherwise it stays 0 and the pager opens on the first page.
     */
    private int pos;
    @InjectView(R.id.news_arrow_left)
    private ImageView leftArrow;
    @InjectView(R.id.news_arrow_right)
    private ImageView rightArrow;

    /**
     * Arrow states passed to showOrHideArrow and kept in state: LEFT shows only the left arrow,
     * RIGHT only the right, LEFT_RIGHT both, and HIDE neither.
     */
    public static final int SHOW_ARROW_LEFT = 0;
    public static final int SHOW_ARROW_RIGHT = 1;
    public static final int SHOW_ARROW_LEFT_RIGHT = 2;
    public static final int HIDE_ARROW_LEFT_RIGHT = 3;

    Animation animationIn, animationOut;
    private int state; //箭头显示状态
    public static final String AIRPORT_EXTRA = "NewsActiviesActivity.AIRPORT_EXTRA";

    /**
     * 通告
     */
    public static final String TYPE_COMMON = "COMMON";
    /**
     * 商家优惠信息
     */
    public static final String TYPE_BUSINESS = "BUSINESS";
    /**
     * 信息类型
     */
    public static final String TYPE_EXTRA = "NewsActiviesActivity.TYPE_EXTRA";

    /**
     * Holds the JSON of an ActivitiesDto; when it is present and non-empty, the pages are filled
     * from it instead of through executeWithProgressDialog.
     */
    public static final String DTO_EXTRA = "NewsActiviesActivity.DTO_EXTRA";
    /**
     * Page to open when DTO_EXTRA is given; it defaults to 0.
     */
    public static final String DTO_POS_EXTRA = "NewsActiviesActivity.DTO_POS_EXTRA";

    ViewPager mViewPager;
    NewsCollectionPagerAdapter newsPagerAdapter;

    private String airport;

    public NewsActiviesActivity() {
        super(ActivitiesDto.class);
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        urlVariables.put("airport", airport);
        String type = getIntent().getStringExtra(TYPE_EXTRA);
        urlVariables.put("infoType", type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activies);
        // Arrows start INVISIBLE rather than GONE because showOrHideArrow fades in only an arrow
        // whose visibility is INVISIBLE.
        leftArrow.setVisibility(View.INVISIBLE);
        leftArrow.setOnClickListener(this);
        rightArrow.setVisibility(View.INVISIBLE);
        rightArrow.setOnClickListener(this);

        animationIn = AnimationUtils.loadAnimation(this,
                R.anim.comm_view_fade_in);
        animationOut = AnimationUtils.loadAnimation(this,
                R.anim.comm_view_fade_out);

        // Only the fade-out animation has a listener: a fading arrow stays VISIBLE until the
        // animation ends, and then this switch hides it according to the current state;
        // SHOW_ARROW_LEFT_RIGHT hides nothing.
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                switch (state) {
                    case SHOW_ARROW_LEFT:
                        rightArrow.setVisibility(View.INVISIBLE);
                        break;
                    case SHOW_ARROW_RIGHT:
                        leftArrow.setVisibility(View.INVISIBLE);
                        break;
                    case HIDE_ARROW_LEFT_RIGHT:
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        Log.v("debug", "setOnPageChangeListener");
                        // With 4 pages, positions 1 and 2 show both arrows, 0 shows only the right
                        // arrow and 3 only the left.
                        if (position > 0
                                && position < mViewPager.getAdapter()
                                .getCount() - 1) {
                            showOrHideArrow(SHOW_ARROW_LEFT_RIGHT);
                        } else if (position == 0) {
                            showOrHideArrow(SHOW_ARROW_RIGHT);

                        } else if (position == mViewPager.getAdapter()
                                .getCount() - 1) {
                            showOrHideArrow(SHOW_ARROW_LEFT);

                        }
                    }
                });

        // Read before the onTaskEnd and executeWithProgressDialog calls below, since onTaskEnd
        // copies airport into the result and prepareUrlVariables puts it in the URL variables.
        airport = getIntent().getStringExtra(AIRPORT_EXTRA);
        mTextTitle.setText(R.string.news_activity);
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        //获取优惠信息和通告返回来的dto
        String dtoStr = getIntent().getStringExtra(DTO_EXTRA);
        if (!TextUtils.isEmpty(dtoStr)) {
            Gson gson = new Gson();
            ActivitiesDto as = gson.fromJson(dtoStr, ActivitiesDto.class);
            pos = getIntent().getIntExtra(DTO_POS_EXTRA, 0);
            onTaskEnd(as);
        } else {
            executeWithProgressDialog(R.string.comm_msg_waiting);
        }
    }

    @Override
    public void onTaskBegin() {

    }

    @Override
    public void onTaskEnd(ActivitiesDto result) {
        // Nothing is built when the result is null, has an error text or has no activity list; the
        // pager stays empty and both arrows stay hidden.
        if (result != null && TextUtils.isEmpty(result.error) && result.activityList != null) {
            newsPagerAdapter = new NewsCollectionPagerAdapter(getSupportFragmentManager());
            result.airport = airport;
            newsPagerAdapter.setDto(result);
            mViewPager.setAdapter(newsPagerAdapter);
            if (pos >= 0) {
                mViewPager.setCurrentItem(pos);
            }
            // A single entry shows no arrow. With n entries, pos 1 to n-2 shows both, pos n-1 or
            // more shows only the left, and pos 0 only the right; for n = 3 and pos = 2 only the
            // left arrow appears.
            if (result.activityList.length > 1) {
                if (pos >= 1
                        && pos < result.activityList.length - 1) {
                    showOrHideArrow(SHOW_ARROW_LEFT_RIGHT);
                } else if (pos >= 1
                        && pos >= result.activityList.length - 1) {
                    showOrHideArrow(SHOW_ARROW_LEFT);
                } else {
                    showOrHideArrow(SHOW_ARROW_RIGHT);
                }
            }
        }
    }

    /**
     * 左右箭头显示和隐藏
     *
     * @param index
     */
    public void showOrHideArrow(int index) {
        // state is set before any animation starts, so the shared fade-out listener, which runs
        // when the animation ends, hides arrows according to this newest request.
        this.state = index;
        switch (index) {
            case SHOW_ARROW_LEFT:
                // An arrow fades in only while INVISIBLE and fades out only while VISIBLE, so
                // repeating a state after its animations have ended starts nothing.
                if (leftArrow.getVisibility() == View.INVISIBLE) {
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.startAnimation(animationIn);
                }

                if (rightArrow.getVisibility() == View.VISIBLE) {
                    rightArrow.startAnimation(animationOut);
                }
                break;
            case SHOW_ARROW_RIGHT:
                if (leftArrow.getVisibility() == View.VISIBLE) {
                    leftArrow.startAnimation(animationOut);
                }
                if (rightArrow.getVisibility() == View.INVISIBLE) {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.startAnimation(animationIn);
                }
                break;
            case SHOW_ARROW_LEFT_RIGHT:
                if (leftArrow.getVisibility() == View.INVISIBLE) {
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.startAnimation(animationIn);
                }
                if (rightArrow.getVisibility() == View.INVISIBLE) {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.startAnimation(animationIn);
                }
                break;

            case HIDE_ARROW_LEFT_RIGHT:
                // Both arrows stay VISIBLE during the fade-out; the listener hides them because
                // state is now HIDE_ARROW_LEFT_RIGHT.
                if (leftArrow.getVisibility() == View.VISIBLE) {
                    leftArrow.startAnimation(animationOut);
                }
                if (rightArrow.getVisibility() == View.VISIBLE) {
                    rightArrow.startAnimation(animationOut);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

        int curentPos = mViewPager.getCurrentItem();
        // Any clicked view other than the left arrow counts as the right arrow; both moves stop at
        // the first and last pages.
        if (view == leftArrow) {
            if (curentPos > 0) {
                mViewPager.setCurrentItem(curentPos - 1);
            }
        } else {
            if (curentPos < mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(curentPos + 1);
            }
        }
    }
}
