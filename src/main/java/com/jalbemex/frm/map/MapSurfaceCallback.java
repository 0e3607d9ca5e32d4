/*
 * Follows the drawing surface's lifecycle for MapView. On creation it registers MapView's handler
 * with the shared Handlerlist, computes an initial scale and records the view size in Constants.
 * On a change it requests labels and redraws, and on destruction it unregisters the handler.
 */
package com.jalbemex.frm.map;

import android.view.SurfaceHolder;

import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.Handlerlist;

//负责绘制地图
class MapSurfaceCallback implements android.view.SurfaceHolder.Callback {

	final MapView mapView;

	MapSurfaceCallback(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		mapView.mMainLayer.mGetlabels = true;
		mapView.refreshMap();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// The handler is registered only when the list is empty, so it is not added if any other
		// handler is already registered.
		if (Handlerlist.getInstance().getlistsize() == 0) {
			Handlerlist.getInstance().register(mapView.mHandler);
		}

		// Scale is recomputed only when it holds one of these two values and the view has a
		// nonzero size and a config.
		if (mapView.mScale == -1.0F || mapView.mScale == 4983.0F)
		{
			if (mapView.getViewHeight() != 0 && mapView.getViewWidth() != 0 && mapView.mConfig != null)
			{
				mapView.mScale = mapView.calculateScale();
				mapView.mMainLayer.mGetlabels = true;
			}
		}
		// Constants always receives the longer side as height; a 1920-wide, 1080-high view stores
		// height 1920 and width 1080.
		if (mapView.getViewHeight() > mapView.getViewWidth())
		{
			Constants.VIEWHIGHT = mapView.getViewHeight();
			Constants.VIEWWIDTH = mapView.getViewWidth();
		} else
		{
			Constants.VIEWHIGHT = mapView.getViewWidth();
			Constants.VIEWWIDTH = mapView.getViewHeight();
		}
		mapView.mMainLayer.mGetlabels = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Handlerlist.getInstance().remove(mapView.mHandler);
	}
}
