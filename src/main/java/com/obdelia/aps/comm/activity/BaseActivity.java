/*
 * Wraps every screen in a shared frame that holds a title bar, progress bar, guide image and a
 * draggable tracker icon leading to HomeActivity. onCreate inflates that frame and registers the
 * activity with the application's back stack manager. It is removed again when paused while
 * finishing and in onDestroy. The setContentView overrides place the subclass view inside the
 * frame's content area and then install the whole frame, so super.onCreate must run before them.
 * The tracker's position is kept in static Utils fields as distances from the right and bottom of
 * the stored screen size, so the position carries across activities.
 */
package com.obdelia.aps.comm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.main.activity.HomeActivity;
import com.obdelia.aps.utils.Utils;

import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity {

    protected FrameLayout mTitle;
    protected TextView mBtnTopLeft;
    protected TextView mBtnTopRight;
    protected TextView mTextTitle;
    protected FrameLayout mFrameLeft;
    protected FrameLayout mFrameCenter;
    protected FrameLayout mFrameRight;

    private ProgressBar mProgressBar;
    private FrameLayout mContentframe;
    private ViewGroup mBaseContentView;
    /* 图片跟踪 */
    private ImageView mTrackerImage;
    @Inject
    protected LayoutInflater mLayoutInflater;
    //引导页
    private ImageView mGuideImage;

    /**
     * moveDistance sums the movement of one touch gesture, and startX/startY hold the last raw
     * position the icon was moved to.
     */
    private int moveDistance, startX, startY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().getBackStackManager().add(this);
        // Inflated without a parent; it only becomes the window content once a setContentView
        // variant runs.
        mBaseContentView = (ViewGroup) mLayoutInflater.inflate(
                R.layout.comm_base_activity, null);

        mTitle = (FrameLayout) mBaseContentView.findViewById(R.id.title);
        mBtnTopLeft = (TextView) mBaseContentView
                .findViewById(R.id.btn_top_left);
        mBtnTopRight = (TextView) mBaseContentView
                .findViewById(R.id.btn_top_right);
        mTextTitle = (TextView) mBaseContentView.findViewById(R.id.text_title);
        mFrameLeft = (FrameLayout) mBaseContentView
                .findViewById(R.id.frm_top_left);
        mFrameCenter = (FrameLayout) mBaseContentView
                .findViewById(R.id.frm_top_center);
        mFrameRight = (FrameLayout) mBaseContentView
                .findViewById(R.id.frm_top_right);
        mGuideImage = (ImageView) mBaseContentView.findViewById(R.id.guideImage);
        mProgressBar = (ProgressBar) mBaseContentView
                .findViewById(R.id.progressbar);
        mContentframe = (FrameLayout) mBaseContentView
                .findViewById(R.id.content_frame);
        mTrackerImage = (ImageView) mBaseContentView.findViewById(R.id.tracker);

        // The left title button works as back: it hides the keyboard and then finishes this
        // activity.
        mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeypad();
                finish();
            }
        });

        // Only hides the keyboard. A subclass that sets its own listener on this button replaces
        // this one.
        mBtnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeypad();
            }
        });
        mTrackerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSoftKeypad();
                startActivity(new Intent(getApplicationContext(),
                        HomeActivity.class));
            }
        });

        // The margin converts the stored right and bottom distances into a left and top offset.
        // For example, a width of 1080 and TRACKER_X of 150 give a leftMargin of 930.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTrackerImage.getLayoutParams();
        params.leftMargin = MyApplication.getInstance().getMyPrefs().getScreenWidth()
                - Utils.TRACKER_X;
        params.topMargin = MyApplication.getInstance().getMyPrefs().getScreenHeight()
                - Utils.TRACKER_Y;
        mTrackerImage.setLayoutParams(params);
        mTrackerImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int movey = (int) event.getRawY();
                        int newDX = moveX - startX;
                        int newDY = movey - startY;
                        // Adds the larger axis change since the last accepted position. For
                        // example, dx 5 and dy -12 add 12.
                        moveDistance += Math.max(Math.abs(newDX), Math.abs(newDY));
                        int left = mTrackerImage.getLeft();
                        int right = mTrackerImage.getRight();
                        int top = mTrackerImage.getTop();
                        int bottom = mTrackerImage.getBottom();
                        int newTop = top + newDY;
                        int newBottom = bottom + newDY;
                        int newLeft = left + newDX;
                        int newRight = right + newDX;
                        // The icon moves only when all four of its edges stay inside the stored
                        // screen size. Otherwise the frame is skipped and the start point is kept,
                        // so the next delta is measured from the last accepted position.
                        if (newLeft >= 0 && newTop >= 0 && newRight <= MyApplication.getInstance().getMyPrefs().getScreenWidth()
                                && newBottom <= MyApplication.getInstance().getMyPrefs().getScreenHeight()) {
                            mTrackerImage.layout(newLeft, newTop, newRight, newBottom);
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // Saved in static fields, as distances from the right and bottom edges, so the
                        // next activity opens with the tracker where it was dropped.
                        Utils.TRACKER_X = MyApplication.getInstance().getMyPrefs().getScreenWidth() - mTrackerImage.getLeft();
                        Utils.TRACKER_Y = MyApplication.getInstance().getMyPrefs().getScreenHeight() - mTrackerImage.getTop();
                        // A total of 30 px or less counts as a tap. For example, moves of 10, 8
                        // and 9 total 27, so HomeActivity opens. A real drag only repositions the
                        // icon.
                        if (moveDistance <= 30) {
                            closeSoftKeypad();
                            startActivity(new Intent(getApplicationContext(),
                                    HomeActivity.class));
                        }
                        // Reset so the next gesture starts counting from zero.
                        moveDistance = 0;
                        break;

                    default:
                        break;
                }
                // Returning true consumes every touch event on the icon.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes a finishing activity from the manager as soon as it pauses. onDestroy calls
        // remove for the same activity again.
        if (isFinishing()) {
            MyApplication.getInstance().getBackStackManager().remove(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getBackStackManager().remove(this);
    }

    @Override
    public void onBackPressed() {
        // When the guide image is showing, back only hides it, and a second press leaves the
        // screen.
        if (mGuideImage.getVisibility() == View.VISIBLE) {
            mGuideImage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content frame is passed so the child gets the right layout params, but false keeps
        // it unattached until addView. Each call adds another child rather than replacing the
        // earlier one.
        View view = getLayoutInflater().inflate(layoutResID, mContentframe,
                false);
        mContentframe.addView(view);
        super.setContentView(mBaseContentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        mContentframe.addView(view);
        // The same params are applied to the child and to the whole base frame.
        super.setContentView(mBaseContentView, params);
    }

    @Override
    public void setContentView(View view) {
        mContentframe.addView(view);
        super.setContentView(mBaseContentView);
    }

    /**
     * Installs the frame without adding a child, for subclasses that fill getContentframe()
     * themselves.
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
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the system service is missing or no view has focus.
        if (inputManager != null && getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showProgressBar(boolean show) {
        // Only hides the bar; passing true leaves its visibility unchanged.
        if (!show) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public boolean isGuideImageShow() {
        return mGuideImage.getVisibility() == View.VISIBLE;

    }

    public FrameLayout getContentframe(){
        return mContentframe;
    }

    /* 隐藏/显示  跟踪*/
    public void showTracker(boolean flag) {
        mTrackerImage.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

}
