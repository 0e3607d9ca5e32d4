/*
 * Wraps a MapView and tells taps apart from drags. It records the horizontal position on press and
 * marks the gesture as moving once the finger strays more than the touch slop. On release without
 * movement it fires performClick. Every event is still forwarded to the map.
 */
package com.obdelia.aps.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jalbemex.frm.map.MapView;

public class MyFrameLayout extends FrameLayout {
	
	float mLastX = 0 ;//上次按下的位置
	
	private int mTouchSlop;//滑动距离
	
	private boolean moving = false; //是否在移动
	
	private MapView mapView;
	
	public void setMapView(MapView mapView){
		this.mapView = mapView;
	}
	
	public MyFrameLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		int action = ev.getAction();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			moving = false;
			mLastX = ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			if (!moving) {
				performClick();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel from the press point counts, because mLastX is not updated
			// during a move. For example, with a slop of 16, a press at 100 and a move to 80 give
			// 20, which marks the gesture as moving.
			int distance = (int) (mLastX - ev.getX());
			if (Math.abs(distance) > mTouchSlop) {
				moving = true;
			}
			break;
		}
		//把所有的Touch事件都交给mapview处理
		mapView.onTouchEvent(ev);
		
		// Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
		return true;
	}
}
