/*
 * Draws a red marker for each listed place on the floor currently shown, with the focused index
 * drawn last, and turns a short single-finger tap on a marker into the new focus and into
 * TapPOILayer's place. Drawing and hit testing both get marker boxes from MapView.fromLocation.
 * onTap keeps the gesture state across events in istap and moveNo.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;

/**
 * Markers for a list of places (search results) on the floor shown; a tapped marker becomes the
 * tapped place. The list is kept by reference and never changed here.
 */
@SuppressWarnings("rawtypes")
public class POILayer extends BaseMapLayer {
	private MapView mMapView;
	private ArrayList mPOIs;
	/**
	 * A negative or out-of-range value is skipped on the extra drawing step, so every place is
	 * then drawn in plain list order.
	 */
	private int mFocus;
	private Bitmap mMarker;
	private boolean istap;
	private int moveNo;

	public POILayer(MapView mapView) {
		initLayer(mapView);
	}

	@Override
	public void initLayer(MapView mapView) {
		mMapView = mapView;
		mMarker = Utils.decodeBitmap(mapView.getContext(), ResourceUtil.getDrawableId(mapView.getContext(), "da_marker_red"));
	}

	/** index: the place to focus, drawn above the others. */
	public void setPOIs(ArrayList pois, int index) {
		mPOIs = pois;
		mFocus = index;
	}

	private boolean onFloor(AbstractPOI poi) {
		return mMapView.mConfig.getFloor().equals(poi.getFloor());
	}

	private void computeRect(AbstractPOI poi, Rect rect) {
		Point p = mMapView.fromLocation(new Location(poi.getX(), poi.getY()));
		// The box is ICON_WIDTH wide and ICON_HEIGHT tall, with its bottom centre on the projected
		// point.
		rect.set((int) p.getX() - Constants.ICON_WIDTH / 2, (int) p.getY() - Constants.ICON_HEIGHT,
				(int) p.getX() + Constants.ICON_WIDTH / 2, (int) p.getY());
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mPOIs == null)
			return;
		Rect rect = new Rect();
		// Runs one step past the end: with 3 places and focus 1, the drawing order is 0, 2, then 1
		// on the extra step.
		for (int i = 0; i <= mPOIs.size(); i++) {
			// the focused place is drawn last
			int k = i == mPOIs.size() ? mFocus : i;
			if ((i < mPOIs.size() && i == mFocus) || k < 0 || k >= mPOIs.size())
				continue;
			AbstractPOI poi = (AbstractPOI) mPOIs.get(k);
			if (!onFloor(poi))
				continue;
			computeRect(poi, rect);
			canvas.drawBitmap(mMarker, null, rect, null);
		}
	}

	@Override
	public boolean onTap(MotionEvent e) {
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			istap = true;
			moveNo = 0;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			istap = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			moveNo++;
		}
		// Only a lift ends a tap, and only if no second finger joined and fewer than 10 moves were
		// seen since DOWN.
		if (action != MotionEvent.ACTION_UP || !istap || moveNo >= 10 || mPOIs == null)
			return false;
		Rect rect = new Rect();
		// Searched from the end, so where markers overlap the later list entry wins.
		for (int i = mPOIs.size() - 1; i >= 0; i--) {
			AbstractPOI poi = (AbstractPOI) mPOIs.get(i);
			if (!onFloor(poi))
				continue;
			computeRect(poi, rect);
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				mFocus = i;
				TapPOILayer tap = mMapView.getTapPOILayer();
				if (tap != null) {
					tap.setPOIHidden(false);
					tap.setPOI(poi);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void clearLayer() {
		mPOIs = null;
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean hasData() {
		return mPOIs != null && mPOIs.size() != 0;
	}
}
