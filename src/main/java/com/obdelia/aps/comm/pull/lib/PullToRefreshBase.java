/*
 * Stacks a 48 dp header above a subclass-made content view and hides it with a negative top
 * margin. onInterceptTouchEvent claims a gesture once a downward move passes the touch slop while
 * isReadyForPull holds. onTouchEvent then scrolls the container to reveal the header and swaps its
 * label. Releasing at or beyond the header height calls onRefresh. Subclasses supply the view, the
 * at-top test and the refresh action.
 */
package com.obdelia.aps.comm.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelia.aps.R;

/**
 * Vertical container holding a refreshable view under a hidden header; pulling down past the
 * header's height while the view is at its top calls onRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The finger's travel is divided by this value, so a 100 px drag pulls the header 50 px.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final int mTouchSlop;
    private boolean mPullToRefreshEnabled = true;
    private boolean mBeingDragged;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.pull_to_refresh_pull_label);
        int headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin equal to the header's height puts the header just above the
        // container's top edge until the container is scrolled.
        headerParams.topMargin = -headerHeight;
        addView(mHeader, headerParams);
        // This is called from the base constructor, before the subclass's own field initialisers
        // run, so the override must not depend on them.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its top, so a downward pull may start. */
    protected abstract boolean isReadyForPull();

    protected abstract void onRefresh();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled nothing is intercepted and the child view gets every event.
        if (!mPullToRefreshEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the touch slop, made while the view is at its
                // top, starts a drag; returning true from then on routes the rest of the gesture
                // to onTouchEvent.
                if (!mBeingDragged && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPullToRefreshEnabled || !mBeingDragged) {
            return false;
        }
        // Clamped at 0 so that moving back above the start point hides the header. Example: a
        // start at y=100 and a finger at y=300 give a pull of 100.
        int pull = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A negative scroll moves the content down and reveals the header hidden above it.
                scrollTo(0, -pull);
                mHeader.setText(pull >= mHeader.getHeight() ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                scrollTo(0, 0);
                mHeader.setText(R.string.pull_to_refresh_pull_label);
                // Only a real UP beyond the header height refreshes; CANCEL just resets the scroll
                // and the label.
                if (event.getAction() == MotionEvent.ACTION_UP && pull >= mHeader.getHeight()) {
                    onRefresh();
                }
                return true;
        }
        return true;
    }
}
