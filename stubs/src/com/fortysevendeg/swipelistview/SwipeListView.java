// Stand-in for the SwipeListView library (47deg): a ListView whose rows slide their front view aside to reveal the back view.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_MODE_LEFT = 3;
    private static final int SWIPE_MODE_NONE = 0, SWIPE_MODE_BOTH = 1, SWIPE_MODE_RIGHT = 2;

    private int mFrontId, mBackId, mSwipeMode = SWIPE_MODE_BOTH, mActionLeft = SWIPE_ACTION_REVEAL, mActionRight = SWIPE_ACTION_REVEAL;
    private float mOffsetLeft, mOffsetRight, mDownX, mDownY;
    private long mAnimationTime = 200;
    private boolean mOpenOnLongPress, mSwiping;
    private final int mSlop;
    private final SparseBooleanArray mOpened = new SparseBooleanArray(); // position -> open to the right (true) / left (false)
    private BaseSwipeListViewListener mListener;
    private View mFront;
    private int mDownPosition = INVALID_POSITION;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // ids come from the swipeFrontView / swipeBackView attributes, else from ids named swipelist_frontview / swipelist_backview
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Only the front and back view ids are read from XML in this stub. The library also
            // takes the swipe mode, offsets, animation time and long-press opening from its swipe
            // attributes; here those must be set through the setters.
            if ("swipeFrontView".equals(attrs.getAttributeName(i))) mFrontId = attrs.getAttributeResourceValue(i, 0);
            if ("swipeBackView".equals(attrs.getAttributeName(i))) mBackId = attrs.getAttributeResourceValue(i, 0);
        }
        // If either id is still 0 after this lookup, this stub carries on with it, unlike the
        // library, which throws a RuntimeException.
        if (mFrontId == 0) mFrontId = getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
        if (mBackId == 0) mBackId = getResources().getIdentifier("swipelist_backview", "id", context.getPackageName());
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int action) {
        mActionLeft = action;
    }

    public void setSwipeActionRight(int action) {
        mActionRight = action;
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        mOffsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        mAnimationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        mOpenOnLongPress = openOnLongPress;
    }

    public void closeOpenedItems() {
        mOpened.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(mFrontId);
            if (front != null) front.animate().translationX(0).setDuration(mAnimationTime);
        }
    }

    // distance the front view moves when the row is open: all but the offset stays visible
    private float openX(View front, boolean right) {
        return right ? front.getWidth() - mOffsetRight : -front.getWidth() + mOffsetLeft;
    }

    private void setOpen(final int position, View front, boolean open, boolean right) {
        if (open) mOpened.put(position, right); else mOpened.delete(position);
        showBack(front, true);
        front.animate().translationX(open ? openX(front, right) : 0).setDuration(mAnimationTime);
    }

    private void showBack(View front, boolean show) {
        View back = ((View) front.getParent()).findViewById(mBackId);
        if (back != null) back.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // rows are recycled: each visible row shows the open state of the position it now holds
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            final int position = getFirstVisiblePosition() + i;
            final View front = row.findViewById(mFrontId), back = row.findViewById(mBackId);
            if (front == null) continue;
            front.animate().cancel();
            int k = mOpened.indexOfKey(position);
            front.setTranslationX(k >= 0 ? openX(front, mOpened.valueAt(k)) : 0);
            showBack(front, k >= 0);
            front.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onClickFrontView(position);
                }
            });
            front.setOnLongClickListener(!mOpenOnLongPress ? null : new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean right = mSwipeMode == SWIPE_MODE_RIGHT;
                    if ((right ? mActionRight : mActionLeft) != SWIPE_ACTION_REVEAL || mSwipeMode == SWIPE_MODE_NONE) return false;
                    setOpen(position, front, mOpened.indexOfKey(position) < 0, right);
                    return true;
                }
            });
            if (back != null) back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onClickBackView(position);
                }
            });
        }
    }

    private boolean allowed(boolean right) {
        // Any action other than reveal blocks the swipe in this stub, while the library dismisses
        // the row or toggles its checked state for its dismiss and choice actions.
        if (mSwipeMode == SWIPE_MODE_NONE || (right ? mActionRight : mActionLeft) != SWIPE_ACTION_REVEAL) return false;
        return mSwipeMode == SWIPE_MODE_BOTH || mSwipeMode == (right ? SWIPE_MODE_RIGHT : SWIPE_MODE_LEFT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSwiping = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            View row = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
            mFront = row == null ? null : row.findViewById(mFrontId);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    // a mainly horizontal move on a row, in an allowed direction or on an open row, starts a swipe
    private boolean startSwipe(MotionEvent ev) {
        if (mFront == null || mSwiping) return false;
        float dx = ev.getX() - mDownX;
        boolean open = mOpened.indexOfKey(mDownPosition) >= 0;
        if (Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && (open || allowed(dx > 0))) {
            mSwiping = true;
            requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) startSwipe(ev);
        if (!mSwiping) return super.onTouchEvent(ev);
        int k = mOpened.indexOfKey(mDownPosition);
        float start = k >= 0 ? openX(mFront, mOpened.valueAt(k)) : 0, x = start + ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if ((x > 0 && !allowed(true)) || (x < 0 && !allowed(false))) x = 0;
            mFront.setTranslationX(x);
            showBack(mFront, x != 0);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean right = x > 0;
            // Whether the row opens here depends only on passing half the open distance; the
            // library also opens or closes a row on a fast enough fling.
            boolean open = x != 0 && allowed(right) && Math.abs(x) > Math.abs(openX(mFront, right)) / 2;
            setOpen(mDownPosition, mFront, open, right);
            mSwiping = false;
            return true;
        }
        return true;
    }
}
