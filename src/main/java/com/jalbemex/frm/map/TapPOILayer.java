/*
 * Keeps one selected place and draws its marker and a nine-patch popup with the name centred
 * between two square button icons. Short taps become listener calls or, in map mode, a new place
 * built from the map shape under the finger. setPOI also writes the place into MapView.selectPoi
 * and popuindex, which other layers read. Drawing and tapping derive the marker and popup boxes
 * the same way, so what is drawn is what is hit.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.POI;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.drawmap.DrawMap;
import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.DeviceInfo;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;
import com.jalbemex.frm.vmap.Shape;

/**
 * The tapped place: a marker and a popup with its name between a "start" and an "end" button.
 * In map mode a tap on a named map shape selects that shape as the place.
 */
public class TapPOILayer extends BaseMapLayer {
	private MapView mMapView;
	private AbstractPOI mPOI;
	private Bitmap mMarker;
	private Bitmap mDefaultMarker;
	private Bitmap mStartIcon;
	private Bitmap mEndIcon;
	private Paint mTextPaint;
	private boolean mHidden;
	/**
	 * When set, onTap returns false at once, so neither the popup nor map mode reacts.
	 */
	private boolean mDisableTap;
	private boolean mMapMode;
	private boolean istap;
	private int moveNo;
	private float downX, downY;
	private OnPOISelectedListener mSelectedListener;
	private OnPOIStartSelectedListener mStartListener;
	private OnPOIEndSelectedListener mEndListener;
	private OnPOITappedListener mTappedListener;

	public TapPOILayer(MapView mapView) {
		initLayer(mapView);
	}

	@Override
	public void initLayer(MapView mapView) {
		mMapView = mapView;
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFF000000);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(Constants.TEXTPT);
		mDefaultMarker = Utils.decodeBitmap(mapView.getContext(), ResourceUtil.getDrawableId(mapView.getContext(), "da_marker_red"));
		mStartIcon = Utils.decodeBitmap(mapView.getContext(), ResourceUtil.getDrawableId(mapView.getContext(), "icon_popup_qi"));
		mEndIcon = Utils.decodeBitmap(mapView.getContext(), ResourceUtil.getDrawableId(mapView.getContext(), "icon_popup_zh"));
	}

	public AbstractPOI getPOI() {
		return mPOI;
	}

	/** null clears the place; the map highlights the shape with the place's id. */
	public void setPOI(AbstractPOI poi) {
		mPOI = poi;
		mMapView.selectPoi = poi;
		// The tapped listener may supply a custom marker; with no place or no listener this is
		// null and onDraw falls back to the default marker.
		mMarker = poi != null && mTappedListener != null ? mTappedListener.onPOITapped(poi) : null;
		// popuindex 1 reserves the popup for this layer; clearing releases it only if this layer
		// held it, so a value of 2 set elsewhere stays.
		if (poi != null)
			mMapView.popuindex = 1;
		else if (mMapView.popuindex == 1)
			mMapView.popuindex = 0;
	}

	public boolean isPOIHidden() {
		return mHidden;
	}

	public void setPOIHidden(boolean hidden) {
		mHidden = hidden;
	}

	public void setDisableTap(boolean disable) {
		mDisableTap = disable;
	}

	public void setMapMode(boolean mapMode) {
		mMapMode = mapMode;
	}

	private boolean visible() {
		return mPOI != null && !mHidden && mMapView.mConfig.getFloor().equals(mPOI.getFloor());
	}

	private void computeMarkerRect(Rect rect) {
		Point p = mMapView.fromLocation(new Location(mPOI.getX(), mPOI.getY()));
		rect.set((int) p.getX() - Constants.ICON_WIDTH / 2, (int) p.getY() - Constants.ICON_HEIGHT,
				(int) p.getX() + Constants.ICON_WIDTH / 2, (int) p.getY());
	}

	/** Popup above the marker; button boxes are square, on its left (start) and right (end). */
	private void computePopupRects(Rect popup, Rect start, Rect end) {
		Rect marker = new Rect();
		computeMarkerRect(marker);
		// Sizes are multiplied by d: with d = 2 the popup is 120 px tall, the buttons are 80 px
		// and the margins 20 px.
		float d = DeviceInfo.getDirection();
		int h = (int) (60 * d);
		int b = (int) (40 * d);
		int m = (int) (10 * d);
		Rect text = new Rect();
		String name = mPOI.getName() == null ? "" : mPOI.getName();
		mTextPaint.getTextBounds(name, 0, name.length(), text);
		// Width fits the text, both buttons and four margins: a 100 px name with d = 2 gives 100 +
		// 160 + 80 = 340 px.
		int w = text.width() + 2 * b + 4 * m;
		// The popup is centred on the marker, and its bottom edge touches the marker's top.
		popup.set(marker.centerX() - w / 2, marker.top - h, marker.centerX() + w / 2, marker.top);
		start.set(popup.left + m, popup.centerY() - b / 2, popup.left + m + b, popup.centerY() + b / 2);
		end.set(popup.right - m - b, popup.centerY() - b / 2, popup.right - m, popup.centerY() + b / 2);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!visible())
			return;
		Rect marker = new Rect();
		computeMarkerRect(marker);
		canvas.drawBitmap(mMarker != null ? mMarker : mDefaultMarker, null, marker, null);
		Rect popup = new Rect(), start = new Rect(), end = new Rect();
		computePopupRects(popup, start, end);
		NinePatchDrawable bg = (NinePatchDrawable) mMapView.getResources().getDrawable(
				ResourceUtil.getDrawableId(mMapView.getContext(), "popup_button_normal"));
		bg.setBounds(popup);
		bg.draw(canvas);
		canvas.drawBitmap(mStartIcon, null, start, null);
		canvas.drawBitmap(mEndIcon, null, end, null);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Subtracting half of ascent plus descent puts the text's vertical middle on the popup's
		// centre line.
		canvas.drawText(mPOI.getName() == null ? "" : mPOI.getName(), popup.centerX(),
				popup.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
	}

	/**
	 * A tap on the popup calls the start, end or selected listener. In map mode a tap elsewhere
	 * selects the named shape under it (or clears the place) and is left to the layers below.
	 */
	@Override
	public boolean onTap(MotionEvent e) {
		if (mDisableTap)
			return false;
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			istap = true;
			moveNo = 0;
			downX = e.getX();
			downY = e.getY();
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			istap = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			moveNo++;
		}
		// A tap needs a lift with one finger, fewer than 10 moves and a drift of at most 15 px on
		// each axis from the down point.
		if (action != MotionEvent.ACTION_UP || !istap || moveNo >= 10
				|| Math.abs(e.getX() - downX) > 15 || Math.abs(e.getY() - downY) > 15)
			return false;
		int x = (int) e.getX(), y = (int) e.getY();
		if (visible()) {
			Rect popup = new Rect(), start = new Rect(), end = new Rect();
			computePopupRects(popup, start, end);
			// Taps inside the popup are consumed even when they miss both buttons and no selected
			// listener is set.
			if (popup.contains(x, y)) {
				AbstractPOI poi = mPOI;
				if (start.contains(x, y)) {
					if (mStartListener != null)
						mStartListener.onPOIStartSelected(poi);
				} else if (end.contains(x, y)) {
					if (mEndListener != null)
						mEndListener.onPOIEndSelected(poi);
				} else if (mSelectedListener != null) {
					mSelectedListener.onPOISelected(poi);
				}
				return true;
			}
		}
		if (mMapMode) {
			Shape shape = findShape(x, y);
			// Map mode unhides the layer so the new place shows; a miss passes null and clears the
			// place.
			mHidden = false;
			// Shape coordinates are divided by 1000 into the metres the place uses, the same
			// factor findShape multiplies by.
			setPOI(shape == null ? null : new POI(shape.mId, shape.mCenter.mX / 1000F,
					shape.mCenter.mY / 1000F, shape.mName, mMapView.mConfig.getFloor()));
			mMapView.refreshMap();
		}
		return false;
	}

	/** The smallest named shape containing the screen point, or null. */
	private Shape findShape(float sx, float sy) {
		DrawMap drawMap = mMapView.mConfig.getDrawMap();
		if (drawMap.getMlayer() == null || drawMap.getmShapes() == null)
			return null;
		// Inverts MapView.fromLocation: the offset from the view centre is rotated back by
		// mapangle, scaled to metres, added to the centre and multiplied by 1000 into map-file
		// units.
		float mpp = 0.0254F * mMapView.getScale() / 96F;
		double c = Math.cos(mMapView.mapangle), s = Math.sin(mMapView.mapangle);
		float dx = sx - mMapView.getWidth() / 2F, dy = sy - mMapView.getHeight() / 2F;
		Point center = mMapView.getCenter();
		// At scale 96 one pixel is 0.0254 m, so a point 100 px right of centre with no rotation
		// lands 2540 units right of the centre.
		float fx = ((float) (dx * c + dy * s) * mpp + center.getX()) * 1000F;
		float fy = ((float) (-dx * s + dy * c) * mpp + center.getY()) * 1000F;
		Shape best = null;
		for (Shape shape : drawMap.getmShapes()) {
			// The cheap bounding-box test runs before the exact containsPoint test; shapes without
			// points or a centre are skipped.
			if (shape.mPoints == null || shape.mCenter == null || fx < shape.minx || fx > shape.maxx
					|| fy < shape.miny || fy > shape.maxy || !drawMap.getMlayer().containsPoint(shape, fx, fy))
				continue;
			// The smallest bounding-box area wins, so a shape nested inside another is preferred
			// over the one enclosing it; on equal areas the first one found stays.
			if (best == null || (long) (shape.maxx - shape.minx) * (shape.maxy - shape.miny)
					< (long) (best.maxx - best.minx) * (best.maxy - best.miny))
				best = shape;
		}
		return best;
	}

	@Override
	public void clearLayer() {
		setPOI(null);
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean hasData() {
		return mPOI != null;
	}

	public void setOnPOISelectedListener(OnPOISelectedListener listener) {
		mSelectedListener = listener;
	}

	public void setOnPOIStartSelectedListener(OnPOIStartSelectedListener listener) {
		mStartListener = listener;
	}

	public void setOnPOIEndSelectedListener(OnPOIEndSelectedListener listener) {
		mEndListener = listener;
	}

	public void setOnPOITappedListener(OnPOITappedListener listener) {
		mTappedListener = listener;
	}

	public interface OnPOISelectedListener {
		void onPOISelected(AbstractPOI poi);
	}

	public interface OnPOIStartSelectedListener {
		void onPOIStartSelected(AbstractPOI poi);
	}

	public interface OnPOIEndSelectedListener {
		void onPOIEndSelected(AbstractPOI poi);
	}

	/** Returns the marker for the tapped place, or null for the default one. */
	public interface OnPOITappedListener {
		Bitmap onPOITapped(AbstractPOI poi);
	}
}
