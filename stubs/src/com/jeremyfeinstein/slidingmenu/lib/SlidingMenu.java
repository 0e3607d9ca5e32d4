// Stand-in for the SlidingMenu library (jfeinstein10): a menu frame behind the content, which slides aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
    public static final int SLIDING_CONTENT = 1;
    private static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout mBehind, mAbove;
    private final Paint mFadePaint = new Paint();
    private final int mSlop, mMargin;
    private int mBehindOffset, mTouchMode = TOUCHMODE_MARGIN, mLeft, mDownLeft;
    private float mFade, mDownX, mDownY;
    private boolean mOpen, mCanDrag, mDragging;
    private ValueAnimator mAnim;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind);
        addView(mAbove);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setContent(View v, ViewGroup.LayoutParams params) {
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        mAbove.removeAllViews();
        mAbove.addView(v, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View v) {
        mBehind.removeAllViews();
        mBehind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffsetRes(int resID) {
        mBehindOffset = getResources().getDimensionPixelSize(resID);
        requestLayout();
    }

    public void setFadeDegree(float f) {
        mFade = f;
        invalidate();
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    public void showMenu(boolean animate) {
        slideTo(true, animate);
    }

    public void showContent(boolean animate) {
        slideTo(false, animate);
    }

    public void toggle() {
        slideTo(!mOpen, true);
    }

    private int openLeft() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideTo(boolean open, boolean animate) {
        mOpen = open;
        if (mAnim != null) mAnim.cancel();
        int target = open ? openLeft() : 0;
        if (!animate || getWidth() == 0) {
            setLeftOffset(target);
            return;
        }
        mAnim = ValueAnimator.ofInt(mLeft, target).setDuration(250);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setLeftOffset((Integer) a.getAnimatedValue());
            }
        });
        mAnim.start();
    }

    private void setLeftOffset(int left) {
        mLeft = Math.max(0, Math.min(left, openLeft()));
        // Only the content moves in this stub and the menu frame stays still; the library can also
        // scroll the menu with a behind-scroll scale and draw a shadow drawable beside the
        // content.
        mAbove.setTranslationX(mLeft);
        mBehind.setVisibility(mLeft > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
        mAbove.layout(0, 0, r - l, b - t);
        setLeftOffset(mOpen ? openLeft() : 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean r = super.drawChild(canvas, child, drawingTime);
        if (child == mBehind && mLeft > 0 && mFade > 0) {
            mFadePaint.setARGB((int) (255 * mFade * (1 - (float) mLeft / Math.max(1, openLeft()))), 0, 0, 0);
            canvas.drawRect(0, 0, mLeft, getHeight(), mFadePaint);
        }
        return r;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownLeft = mLeft;
            mDragging = false;
            mCanDrag = mOpen ? mDownX >= mLeft : (mTouchMode == TOUCHMODE_FULLSCREEN || (mTouchMode == TOUCHMODE_MARGIN && mDownX < mMargin));
            // a touch on the content beside an open menu belongs to the menu (it closes it)
            return mOpen && mDownX >= mLeft;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
            if (mCanDrag && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy) && (mOpen || dx > 0)) {
                mDragging = true;
                mDownX = ev.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
            return mDragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mCanDrag;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) return onInterceptTouchEvent(ev) || mCanDrag;
            if (mAnim != null) mAnim.cancel();
            setLeftOffset(mDownLeft + (int) (ev.getX() - mDownX));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The release settles by position alone here, opening once past half the menu width,
            // whereas the library also follows the fling velocity.
            if (mDragging) slideTo(mLeft > openLeft() / 2, true);
            else if (mOpen && ev.getActionMasked() == MotionEvent.ACTION_UP) showContent(true);
            mDragging = false;
            return true;
        }
        return false;
    }
}
