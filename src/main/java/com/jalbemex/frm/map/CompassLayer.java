/*
 * Rotates the compass bitmap by the view rotation plus the renderer's own angle, and on a finger
 * lift inside it also leaves rotate mode and flags the main layer to refetch labels. initLayer
 * loads the bitmap and a 10 dp margin once, and bounds() builds the hit box from them, so drawing
 * and tapping use the same rectangle.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

/** A compass in the top-left corner pointing to the map's north; a tap turns the map back upright. */
public class CompassLayer extends BaseMapLayer {
	private MapView mMapView;
	private Bitmap mCompass;
	private int mMargin;

	public CompassLayer(MapView mapView) {
		initLayer(mapView);
	}

	@Override
	public void initLayer(MapView mapView) {
		mMapView = mapView;
		mCompass = Utils.decodeBitmap(mapView.getContext(), ResourceUtil.getDrawableId(mapView.getContext(), "compass"));
		mMargin = Utils.dipToPx(mapView.getContext(), 10);
	}

	private Rect bounds() {
		return new Rect(mMargin, mMargin, mMargin + mCompass.getWidth(), mMargin + mCompass.getHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect r = bounds();
		Matrix m = new Matrix();
		// Translation comes first and the rotation then pivots on the box centre, so the bitmap
		// spins in place instead of around the canvas origin.
		m.postTranslate(r.left, r.top);
		m.postRotate((float) Math.toDegrees(mMapView.mapangle + mMapView.mConfig.getDrawMap().getAngle()),
				r.exactCenterX(), r.exactCenterY());
		canvas.drawBitmap(mCompass, m, null);
	}

	@Override
	public boolean onTap(MotionEvent e) {
		if (e.getAction() != MotionEvent.ACTION_UP || !bounds().contains((int) e.getX(), (int) e.getY()))
			return false;
		mMapView.mapangle = 0;
		mMapView.mInRotateMode = false;
		mMapView.mMainLayer.mGetlabels = true;
		return true;
	}

	@Override
	public void clearLayer() {
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean hasData() {
		return false;
	}
}
