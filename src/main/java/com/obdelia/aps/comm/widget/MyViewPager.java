/*
 * ViewPager whose swiping setPagingEnabled can switch off.
 */
package com.obdelia.aps.comm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (while a history panel is open).
 */
public class MyViewPager extends ViewPager {
	private boolean mPagingEnabled = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled this returns false without calling super, so the pager neither pages nor
		// consumes the touch.
		return mPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting while disabled lets children receive the whole gesture.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
