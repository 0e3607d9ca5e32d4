/*
 * Adds a five-button bottom tab bar on top of BaseActivity's titled frame. onCreate inflates the
 * tab layout, and the setContentView overrides put the subclass view into the tab layout's content
 * frame. They then pass the tab layout to BaseActivity's setContentView, which nests it inside the
 * base frame. Each button's tag is its index, and onTabClick maps that index to one of five
 * activities. Navigation first asks the back stack manager to return to an existing instance and
 * starts new activities only when that fails.
 */
package com.obdelia.aps.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.flt.activity.FlightMyFocusActivity;
import com.obdelia.aps.flt.activity.FlightQueryActivity;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.activity.MoreActivity;
import com.obdelia.aps.map.activity.MapActivity;
import com.obdelia.aps.shop.activity.ShopIndexActivity;

public class BaseBottomTabActivity extends BaseActivity {

    /**
     * These indexes match the button array order and the tags set in onCreate.
     */
    public static final int FLIGHT_SEARCH = 0;
    public static final int MY_ATTENTION = 1;
    public static final int DINING_SHOPPING = 2;
    public static final int AIRPORT_MAPS = 3;
    public static final int MORE = 4;

    /**
     * Separate from BaseActivity's private frame of the same id; this one belongs to the tab
     * layout.
     */
    private FrameLayout mContentframe;
    protected LinearLayout mBottomTab;
    private Button[] mBottomButtons;
    private ViewGroup mBaseContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContentView = (ViewGroup) mLayoutInflater.inflate(
                R.layout.comm_base_bottom_tab, null);

        mContentframe = (FrameLayout) mBaseContentView
                .findViewById(R.id.content_frame);
        mBottomTab = (LinearLayout) mBaseContentView
                .findViewById(R.id.bottom_tab);

        mBottomButtons = new Button[5];
        mBottomButtons[0] = (Button) mBaseContentView
                .findViewById(R.id.bottom_tab_btn1);
        mBottomButtons[1] = (Button) mBaseContentView
                .findViewById(R.id.bottom_tab_btn2);
        mBottomButtons[2] = (Button) mBaseContentView
                .findViewById(R.id.bottom_tab_btn3);
        mBottomButtons[3] = (Button) mBaseContentView
                .findViewById(R.id.bottom_tab_btn4);
        mBottomButtons[4] = (Button) mBaseContentView
                .findViewById(R.id.bottom_tab_btn5);

        Button button;
        for (int i = 0; i < mBottomButtons.length; i++) {
            button = mBottomButtons[i];
            // The tag carries the index read back in onClick, so one listener shape serves all
            // five buttons.
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick((Integer) v.getTag());
                }
            });
        }

    }

    private void onTabClick(int idx) {
        switch (idx) {
            case FLIGHT_SEARCH:
                startActivity(FlightQueryActivity.class);
                break;
            case MY_ATTENTION:
                startActivity(FlightMyFocusActivity.class);
                break;
            case DINING_SHOPPING:
                startActivity(ShopIndexActivity.class);
                break;
            case AIRPORT_MAPS:
                startActivity(MapActivity.class);
                break;
            case MORE:
                startActivity(MoreActivity.class);
                break;
            default:
                break;
        }
    }

    public void setSelectedBottomTabItem(int idx) {
        for (Button btn : mBottomButtons) {
            // Selects the button whose id equals bottom_tab_btn1 plus idx. For example, idx 2
            // marks the third button only if the five ids are consecutive.
            btn.setSelected(R.id.bottom_tab_btn1 + idx == btn.getId());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, mContentframe,
                false);
        mContentframe.addView(view);
        super.setContentView(mBaseContentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        mContentframe.addView(view);
        super.setContentView(mBaseContentView, params);
    }

    @Override
    public void setContentView(View view) {
        mContentframe.addView(view);
        super.setContentView(mBaseContentView);
    }

    private void startActivity(Class<?> activityClass) {
        // A true result means an existing instance was brought back, so nothing new is started.
        if (!MyApplication.getInstance().getBackStackManager()
                .backTo(activityClass)) {
            // HomeActivity is started first and the tab's activity second, so the tab screen opens
            // above Home.
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            // The map tab opens at the current airport; the other tabs ignore the extra.
            startActivity(new Intent(this, activityClass).putExtra(MapActivity.AIRPORT_EXTRA,
                    MyApplication.getInstance().getMyPrefs().getAirport()));
        }
    }

}
