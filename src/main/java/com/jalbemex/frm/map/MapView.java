package com.jalbemex.frm.map;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.filedown.DownImap;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.DeviceInfo;
import com.jalbemex.frm.utils.Handlerlist;
import com.jalbemex.frm.utils.License;

/**
 * The map view. Positions handed in and out are metres with y pointing up on screen; map files
 * store y as -y in mm, so the centre kept here is (x, -y) in metres. scale is a 96-dpi map-scale
 * denominator: metres per pixel = 0.0254 * scale / 96.
 */
public class MapView extends SurfaceView {
	MapConfig mConfig;
	MapLayer mMainLayer;
	Handler mHandler;
	/** -1 until the scale is fitted to the view and the map. */
	float mScale = -1F;
	/** View rotation in radians. */
	public float mapangle;
	/**
	 * Stays true until a compass sensor is registered; stopCompass sets it again.
	 */
	boolean mStopDrawing = true;
	float mDirection;
	float mTargetDirection;
	Interpolator mInterpolator = new AccelerateInterpolator();
	boolean mInRotateMode;
	boolean mIsTrackMode;
	Handler msensorHandler = new Handler();
	Runnable mCompassViewUpdater = new CompassRotateTask(this);
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	float[] rotate = new float[9];
	float[] values = new float[3];
	AbstractPOI selectPoi;
	boolean misLight;
	/** 0 or 2 lets RouteLayer draw its popup; TapPOILayer sets 1 while its own popup shows. */
	int popuindex;

	private float mCenterX;
	private float mCenterY;
	private float mDefaultScale;
	private boolean mParkingEnabled;
	private String mRequestedMap;
	private OnTapListener mTapListener;
	private MultiTouchSupport mMultiTouch;
	/**
	 * mLastX and mLastY hold the previous touch position; mZoomScale and mZoomAngle hold the scale
	 * and angle when the current two-finger gesture started.
	 */
	private float mLastX, mLastY, mZoomScale, mZoomAngle;
	private boolean mMultiTouching;
	private SensorManager mSensorManager;
	private final CompassSensorListener mSensorListener = new CompassSensorListener(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mConfig = new MapConfig(this);
		mHandler = new MapRefreshHandler(this);
		mMultiTouch = new MultiTouchSupport(context, new MultiTouchSupport.MultiTouchZoomListener() {
			public void onZoomStarted(float span, PointF point) {
				// The gesture factor is cumulative, so it is applied to this snapshot rather than
				// to the current scale. Example: a start of 2000 with factor 2 gives 1000, a
				// closer view.
				mZoomScale = mScale;
				mZoomAngle = mapangle;
			}

			public void onZooming(float span, float scale, double angle) {
				// Each callback either zooms or rotates. An angle of 0 with a positive factor
				// zooms; any other angle rotates and ignores the factor. A factor of 0 or less at
				// angle 0 only redraws.
				if (angle == 0 && scale > 0)
					mScale = mZoomScale / scale;
				else if (angle != 0)
					mapangle = mZoomAngle + (float) angle;
				refreshMap();
			}

			public void onZoomEnded(float span, float scale) {
				// Set once at the end of the gesture, not on every step.
				mMainLayer.mGetlabels = true;
				refreshMap();
			}

			public void onGestureInit(float x1, float y1, float x2, float y2) {
			}
		});
	}

	MapConfig getmConfig() {
		return mConfig;
	}

	/** Starts the licence check for the key the app handed to XunluMap. */
	public void setMainLayer(MapLayer layer) {
		mMainLayer = layer;
		layer.setSurfaceHolder(getHolder());
		getHolder().addCallback(new MapSurfaceCallback(this));
		DeviceInfo.getInstance().setDirection(getResources().getDisplayMetrics().density);
		License.checkLicense();
	}

	public void addMapLayer(BaseMapLayer layer) {
		mMainLayer.addLayer(layer);
	}

	/**
	 * Does nothing until setMainLayer has been called.
	 */
	public synchronized void refreshMap() {
		if (mMainLayer != null)
			mMainLayer.onDraw(null);
	}

	public void clearMapLayer() {
		// Can also be called before setMainLayer, since stopCompass checks the sensor manager and
		// the layer is null-checked.
		stopCompass();
		Handlerlist.getInstance().remove(mHandler);
		if (mMainLayer != null) {
			mMainLayer.destroyLayer();
			mMainLayer.removeAllLayers();
		}
	}

	public void eraseMapLayer() {
		// Needs setMainLayer to have been called.
		mMainLayer.clearLayer();
	}

	/** Shows another building or floor; its map file is fetched (and checked) from the map server. */
	public void initMapConfig(String buildId, String floor) {
		// Building and floor are stored even when the early return below skips the download.
		mConfig.mBuildId = buildId;
		mConfig.mFloor = floor;
		String map = buildId + "_" + floor;
		// The same building and floor as the last request start no second download.
		if (map.equals(mRequestedMap))
			return;
		mRequestedMap = map;
		DownImap.setOnMapDownLoadFinishListener(new MapDownloadFinishListener(mConfig));
		DownImap.startDownload(getContext(), Constants.URL_ROOT_RELEASE, buildId, floor);
	}

	public void initScale() {
		mScale = calculateScale();
		if (mMainLayer != null)
			mMainLayer.mGetlabels = true;
	}

	public void resetscale() {
		initScale();
	}

	/** Centres the loaded map. */
	public void initMap() {
		mCenterX = mConfig.getMapWidth() / 2;
		mCenterY = -mConfig.getMapHeight() / 2;
	}

	/** Scale that fits the whole map into the view, or -1 while view or map has no size. */
	float calculateScale() {
		// The larger metres-per-pixel ratio wins, so both sides fit. Example: a 100 x 50 m map in
		// a 1000 x 500 px view gives 0.1 m/px, and 0.1 / 0.0254 * 96 is about 378.
		float s = Math.max(mConfig.getMapHeight() / getHeight(), mConfig.getMapWidth() / getWidth()) / 0.0254F * 96.0F;
		// NaN fails s > 0, so a map and a view that both have size zero also give -1.
		return s > 0 && !Float.isInfinite(s) ? s : -1F;
	}

	void setDefaultScale(float scale) {
		mDefaultScale = scale;
	}

	public float getScale() {
		return mScale;
	}

	public void setCenter(float x, float y) {
		mCenterX = x;
		mCenterY = -y;
	}

	/** The centre as the map file signs it, in metres. */
	Point getCenter() {
		// Returns the stored sign, so y is the negative of what setCenter was given.
		return new Point(mCenterX, mCenterY);
	}

	/** Shifts the centre by (dx, dy) screen pixels. */
	void moveMap(float dx, float dy) {
		// The drag is turned back by mapangle into map axes, which is the inverse of
		// fromLocation's rotation. Example: scale 378 is 0.1 m per pixel, so a 10 px drag at angle
		// 0 moves the centre 1 m.
		float mpp = 0.0254F * mScale / 96F;
		double c = Math.cos(mapangle), s = Math.sin(mapangle);
		mCenterX += (float) (dx * c + dy * s) * mpp;
		mCenterY += (float) (-dx * s + dy * c) * mpp;
	}

	/** Metres to screen pixels; the same transform as DrawMap's. */
	public Point fromLocation(Location location) {
		float mpp = 0.0254F * mScale / 96F;
		float x = (location.getX() - mCenterX) / mpp;
		// Negated to match the sign the centre is kept in.
		float y = (-location.getY() - mCenterY) / mpp;
		double c = Math.cos(mapangle), s = Math.sin(mapangle);
		return new Point((float) (x * c - y * s) + getWidth() / 2F, (float) (x * s + y * c) + getHeight() / 2F);
	}

	public String getFloor() {
		return mConfig.getFloor();
	}

	public int getMapWidth() {
		// This is the view's size in pixels, not the map's.
		return getWidth();
	}

	public int getMapHeight() {
		return getHeight();
	}

	int getViewWidth() {
		return getWidth();
	}

	int getViewHeight() {
		return getHeight();
	}

	public TapPOILayer getTapPOILayer() {
		return mMainLayer == null ? null : mMainLayer.getTapPOILayer();
	}

	public ParkLayer getParkLayer() {
		return mMainLayer == null ? null : mMainLayer.getParkLayer();
	}

	boolean isParkingEnabled() {
		return mParkingEnabled;
	}

	/** Wraps degrees into [0, 360). */
	float normalizeAngle(float angle) {
		// Java's % keeps the dividend's sign, so -30 % 360 is -30; adding 360 and taking % again
		// gives 330.
		return (angle % 360F + 360F) % 360F;
	}

	void setMapTapListener(OnTapListener listener) {
		mTapListener = listener;
	}

	/**
	 * Every event goes to the tap listener and to the layers that hold data; one finger pans, two
	 * zoom or rotate. The gesture is claimed from DOWN on so that the rest of it reaches this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mask drops the pointer index, so POINTER_DOWN matches for any finger.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The listener's return value is ignored; the event still reaches the layers and the pan.
		if (mTapListener != null)
			mTapListener.onTap(event);
		if (mMainLayer != null)
			for (int i = 0; i < mMainLayer.mMapLayers.size(); i++) {
				BaseMapLayer layer = (BaseMapLayer) mMainLayer.mMapLayers.get(i);
				if (layer.hasData())
					layer.onTouchEvent(event);
			}
		boolean zoom = mMultiTouch.onTouchEvent(event);
		if (action == MotionEvent.ACTION_DOWN) {
			// Once a second finger has come down, panning stays off until the next DOWN, so
			// lifting one finger does not make the map jump.
			mMultiTouching = false;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			mMultiTouching = true;
		} else if (action == MotionEvent.ACTION_MOVE && !zoom && !mMultiTouching) {
			// Previous minus current, so the content follows the finger.
			moveMap(mLastX - event.getX(), mLastY - event.getY());
			refreshMap();
		}
		// Taken on every action, DOWN included, so the first MOVE measures from the touch point.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor manager or an orientation sensor the compass stays off and mStopDrawing
		// stays true.
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			mStopDrawing = false;
			msensorHandler.post(mCompassViewUpdater);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopCompass();
		super.onDetachedFromWindow();
	}

	private void stopCompass() {
		mStopDrawing = true;
		msensorHandler.removeCallbacks(mCompassViewUpdater);
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mSensorListener);
	}

	public interface OnTapListener {
		boolean onTap(MotionEvent event);
	}
}
