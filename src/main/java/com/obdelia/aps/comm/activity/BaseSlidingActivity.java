/*
 * Base activity that gives subclass screens a sliding side menu and a shared title bar with a
 * content area. onCreate sets up the menu, reuses or creates the menu fragment, inflates a base
 * layout and caches its title-bar, progress-bar and content-frame views. Subclasses then call
 * setContentView, whose overrides put their layout inside the content frame and install the base
 * layout as the real content. The activity registers with the application's back-stack manager on
 * creation and is removed when it finishes or is destroyed, and showMeun refills the menu
 * fragment's adapter from one of two fixed item arrays.
 */
package com.obdelia.aps.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.main.adapter.HomeMenuAdapter;
import com.obdelia.aps.main.data.HomeMenuItem;
import com.obdelia.aps.main.fragment.HomeMenuFragment;

public class BaseSlidingActivity extends SlidingFragmentActivity {
    protected TextView mBtnTopLeft;
    protected TextView mBtnTopRight;
    protected TextView mTextTitle;
    @Inject
    protected LayoutInflater mLayoutInflater;
    protected FrameLayout mFrameLeft;
    protected FrameLayout mFrameCenter;
    protected FrameLayout mFrameRight;
    protected FrameLayout mTitle;
    Fragment mMenuFrag;
    private FrameLayout mContentframe;
    private ViewGroup mBaseContentView;
    private ProgressBar mProgressBar;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this runs ahead of
        // super.onCreate and the base layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // add activity to stack
        MyApplication.getInstance().getBackStackManager().add(this);

        SlidingMenu sm = getSlidingMenu();
        // The menu leaves a strip of the content visible by a dimension resource, fades its
        // content by 0.35 while sliding, and SLIDING_CONTENT lets a swipe anywhere on the content
        // open it.
        sm.setBehindOffsetRes(R.dimen.main_home_slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.SLIDING_CONTENT);
        // set the Behind View
        super.setBehindContentView(R.layout.main_home_menu_frame);

        // After recreation the fragment manager has already restored the menu fragment into
        // menu_frame, so it is reused; a new HomeMenuFragment is committed only when none is
        // found, which keeps a second copy from being stacked on top.
        if (savedInstanceState != null) {
            mMenuFrag = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        if (mMenuFrag == null) {
            mMenuFrag = new HomeMenuFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFrag).commit();
        }

        // The base layout is inflated with no parent and its views are looked up here, so
        // subclasses can set mTextTitle or hide mBtnTopRight right after super.onCreate, before
        // they have called setContentView.
        mBaseContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.comm_base_activity, null);
        mTitle = (FrameLayout) mBaseContentView.findViewById(R.id.title);
        mBtnTopLeft = (TextView) mBaseContentView.findViewById(R.id.btn_top_left);
        mBtnTopRight = (TextView) mBaseContentView.findViewById(R.id.btn_top_right);
        mTextTitle = (TextView) mBaseContentView.findViewById(R.id.text_title);
        mFrameLeft = (FrameLayout) mBaseContentView.findViewById(R.id.frm_top_left);
        mFrameCenter = (FrameLayout) mBaseContentView.findViewById(R.id.frm_top_center);
        mFrameRight = (FrameLayout) mBaseContentView.findViewById(R.id.frm_top_right);
        mProgressBar = (ProgressBar) mBaseContentView.findViewById(R.id.progressbar);
        mContentframe = (FrameLayout) mBaseContentView.findViewById(R.id.content_frame);

        // The left title button hides the keyboard and then closes this screen.
        mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeypad();
                finish();
            }
        });

        // The right title button hides the keyboard and opens HomeActivity, started from the
        // application context.
        mBtnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeypad();
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible the menu is closed without animation, so a screen
        // never reappears with its menu left open.
        getSlidingMenu().showContent(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing activity is taken out of the back stack as early as onPause; onDestroy
        // performs the same removal again.
        if (isFinishing()) {
            MyApplication.getInstance().getBackStackManager().remove(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove activity from stack
        MyApplication.getInstance().getBackStackManager().remove(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The child is inflated against the content frame so its root layout params are resolved
        // for that parent, but it is not attached until addView; the base layout, not the child,
        // then becomes the activity's content.
        View view = getLayoutInflater().inflate(layoutResID, mContentframe, false);
        mContentframe.addView(view);
        super.setContentView(mBaseContentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The given params are applied to the child inside the content frame and are also passed
        // on for the base layout itself.
        view.setLayoutParams(params);
        mContentframe.addView(view);
        super.setContentView(mBaseContentView, params);
    }

    @Override
    public void setContentView(View view) {
        mContentframe.addView(view);
        super.setContentView(mBaseContentView);
    }

    /**
     * Installs the base layout with nothing added to the content frame, for screens that fill
     * getContentframe() themselves.
     */
    public void setContentView() {
        super.setContentView(mBaseContentView);
    }

    public void showMessage(int msgRes) {
        showMessage(getString(msgRes));
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void closeSoftKeypad() {
        // The keyboard is hidden only when some view has focus, since its window token is needed;
        // HIDE_NOT_ALWAYS leaves it open if the user opened it explicitly.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showProgressBar(boolean show) {
        if (show) {
            // GONE instead of INVISIBLE, so the hidden bar takes no layout space.
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public FrameLayout getContentframe() {
        return mContentframe;
    }

    /**
     * The adapter on the menu fragment is created on the first call and cleared on later ones, so
     * items never pile up: two calls with false leave exactly one copy of each entry from
     * slidingMenus, and true loads slidingMenusShook instead; mMenuFrag must be a HomeMenuFragment
     * for the casts to hold.
     */
    public void showMeun(boolean shook) {
        if (((HomeMenuFragment) mMenuFrag).mAdapter == null) {
            ((HomeMenuFragment) mMenuFrag).mAdapter = new HomeMenuAdapter(this);
        } else {
            ((HomeMenuFragment) mMenuFrag).mAdapter.clear();
        }

        if (shook) {
            final HomeMenuItem[] slidingMenus = HomeMenuItem.slidingMenusShook;
            for (HomeMenuItem menu : slidingMenus) {
                ((HomeMenuFragment) mMenuFrag).mAdapter.add(menu);
            }
        } else {
            final HomeMenuItem[] slidingMenus = HomeMenuItem.slidingMenus;
            for (HomeMenuItem menu : slidingMenus) {
                ((HomeMenuFragment) mMenuFrag).mAdapter.add(menu);
            }
        }
        ((HomeMenuFragment) mMenuFrag).mAdapter.notifyDataSetInvalidated();
    }
}
