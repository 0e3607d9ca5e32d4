/*
 * Abstract contract for a map overlay: set up against a MapView, draw, handle taps, clear, tear
 * down and report whether it holds data; by default onTouchEvent consumes nothing.
 */
package com.jalbemex.frm.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 所有图层基类
 */
public abstract class BaseMapLayer {
    public abstract void initLayer(MapView mapView);

    public abstract void onDraw(Canvas canvas);

    public abstract void destroyLayer();
    
    public abstract void clearLayer();
    
    public abstract boolean onTap(MotionEvent e);
    
    public boolean onTouchEvent(MotionEvent event) {
    	return false;
    }
    
    public abstract boolean hasData();
}
