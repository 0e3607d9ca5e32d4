/*
 * Shows a single location pin at map coordinates on a given floor, drawn from a normal or a
 * highlighted bitmap depending on mIsLight. setPin stores the pin, switches the map to the pin's
 * floor in the current building, centres on it and posts a PinBlinkTask on the layer's Handler. A
 * position of (0, 0) or an empty floor means no pin, which is what clearLayer restores. The pin is
 * drawn only when its floor is the floor the map currently shows.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

public class PinLayer extends BaseMapLayer{

	boolean mIsLight;
	MapView mMapView;
	private Bitmap mImagePinNormal;
	private Bitmap mImagePinLight;
	private int mCenter;
	private Paint mPaint;
	private float Pinx;
	private float Piny;
	private String mfloor;

	int time = 5;
	/**
	 * Sets the delay of the first post in setPin.
	 */
	int frequency = 2;// 频率自定义
	int num;

	/**
	 * Created with the layer, so it posts to the Looper of the constructing thread.
	 */
	protected final Handler mPinHandler = new Handler();
	protected Runnable refreshPin = new PinBlinkTask(this); 

	public PinLayer(MapView mMapView) {
		initLayer(mMapView);
	}

	/**
	 * A square of PIN_WIDTH on each side with its bottom centre on the point's screen position.
	 */
	private void computePinRect(float x, float y, Rect rect) {
		Location location = new Location(x, y);

		Point point = mMapView.fromLocation(location);
		int w = Constants.PIN_WIDTH;
		int h = Constants.PIN_WIDTH;

		rect.left = (int) (point.getX() - w / 2);
		rect.top = (int) (point.getY() - h);
		rect.right = (int) (point.getX() + w / 2);
		rect.bottom = (int) (point.getY());

	}

	@Override
	public void clearLayer() {
		Pinx = 0;
		Piny = 0;
		mfloor = "";
	}

	@Override
	public void destroyLayer() {

		// The isRecycled checks let destroyLayer run more than once without recycling a bitmap
		// twice.
		if (mImagePinLight != null && !mImagePinLight.isRecycled()) {

			mImagePinLight.recycle();
		}

		if (mImagePinNormal != null && !mImagePinNormal.isRecycled()) {

			mImagePinNormal.recycle();
		}
	}

	@Override
	public boolean hasData() {
		// Requires both coordinates to be non-zero, while onDraw draws whenever either one is
		// non-zero.
		if (Pinx != 0 && Piny != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void initLayer(MapView mMapView) {
		this.mMapView = mMapView;
		Pinx = 0;
		Piny = 0;
		mfloor = "";
		mIsLight = false;
		mImagePinNormal = Utils.readBitmap(this.mMapView.getContext(),
				ResourceUtil.getResourceId(this.mMapView.getContext(), "icon_gcoding_normal"));
		mImagePinLight = Utils
				.readBitmap(this.mMapView.getContext(), ResourceUtil.getResourceId(this.mMapView.getContext(), "icon_gcoding_light"));

	}

	@Override
	public void onDraw(Canvas canvas) {

		if (!(Pinx == 0 && Piny == 0)) {
			if (!Utils.isEmpty(mfloor)) {
				if (mfloor.equals(mMapView.mConfig.getFloor())) {
					Rect mRect = new Rect();
					computePinRect(Pinx, Piny, mRect);
					if (mIsLight) {
						canvas.drawBitmap(mImagePinLight, null, mRect, null);
					} else {
						canvas.drawBitmap(mImagePinNormal, null, mRect, null);
					}
				}

			}
		}
	}

	@Override
	public boolean onTap(MotionEvent event) {

		return false;
	}

	public void setPin(float x, float y, String floor) {
		Pinx = x;
		Piny = y;
		mfloor = floor;
		// Unless num is -1, any pending refreshPin post is removed first, so repeated setPin calls
		// don't queue several; num then restarts at 0.
		if (num != -1) {
			mPinHandler.removeCallbacks(refreshPin);
		}
		num = 0;

		// The map is reconfigured for the pin's floor in the current building, then centred on the
		// pin.
		mMapView.initMapConfig(mMapView.mConfig.getBuildId(), floor);
		mMapView.setCenter(Pinx, Piny);
		// With frequency 2 the delay is 1000 / 2 - 100 = 400 ms.
		mPinHandler.postDelayed(refreshPin, 1000 / frequency - 100);	

	}

	/**
	 * Only stores the value; no shown code here reads it.
	 */
	public void setTime(int time) {
		this.time = time;
	}


}
