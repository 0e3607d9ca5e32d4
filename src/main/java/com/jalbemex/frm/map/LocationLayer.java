/*
 * Draws the user's current position on the indoor map and, on floors B1 and B2 of one building id,
 * offers a tap target for recording a parking spot. onDraw reads the current location and floor
 * from the map view's config and converts the location to screen coordinates with fromLocation. It
 * then paints a circle and a rotated position icon, and when the parking conditions hold it also
 * draws a text popup and sets mispark. onTap depends on that flag, so a tap is honoured only after
 * the popup has been drawn. A hit builds a POI stamped with the current time and hands it to the
 * park layer.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.POI;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

import java.util.Calendar;

public class LocationLayer extends BaseMapLayer {
	MapView mMapView;
	/**
	 * Heading in radians; onDraw converts it with Math.toDegrees before rotating the icon around
	 * the location point.
	 */
	private float angle;
	private boolean mIsShowLocation;
	/**
	 * Set by onDraw when the parking popup is drawn and cleared by onTap once a spot is saved;
	 * onTap ignores taps while it is false.
	 */
	public boolean mispark;
	private boolean mHaveShownPopup;
	private int mLightnum;
	private boolean mIsLight;
	private Paint mPaint;
	private Paint mTextPaint;
	private Bitmap mImageLocationNormal;
	private Bitmap mImageLocationLight;
	private static final int TIME_POPUP = 5000;
	private static final int MESSAGE_HIDE_POPUP = 101;
	private static final int TAP_BOUND = 20;
	boolean mShowPopup;
	private Handler mHandler;

	public LocationLayer(MapView view, Location location) {
		angle = 0.0F;
		mLightnum = 0;
		mHandler = new LocationLayerHandler(this);
		initLayer(view);
	}

	public void setAngle(float f) {
		angle = f;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Places the popup directly above the location point: width is the measured text width plus
	 * 40dp, height is 60dp, it is centred on x, and its bottom edge is at y. For example, with
	 * text 72px wide at density 2, the width is 72+80=152, so left = x-76 and right = x+76.
	 */
	private void calcPopupRect(Rect rect) {
		Rect rect1 = new Rect();
		mTextPaint.getTextBounds("\u6211\u5728\u8FD9\u513F", 0,
				"\u6211\u5728\u8FD9\u513F".length(), rect1);
		int i = rect1.width() + Utils.dipToPx(mMapView.getContext(), 40F);
		int j = Utils.dipToPx(mMapView.getContext(), 60F);
		Location location = mMapView.mConfig.getCurrentLocation();
		Point point = mMapView.fromLocation(location);
		rect.left = (int) (point.getX() - i / 2);
		float f = point.getX();
		rect.right = (int) ((float) (i / 2) + f);
		rect.top = (int) (point.getY() - (float) j);
		rect.bottom = (int) point.getY();
	}

	/**
	 * Computes the text anchor. x is the rect's centre, which matches the CENTER alignment set in
	 * initLayer. y lies 0.8*((height + lineHeight)/2 - descent) below the top: a 120px rect with a
	 * 24px line height and bottom 5 gives 0.8*(72-5)=53.6px.
	 */
	private void calcPopupTextPoint(Rect rect, Point point) {
		Rect rect1 = new Rect();
		mTextPaint.getTextBounds("\u6211\u5728\u8FD9\u513F", 0,
				"\u6211\u5728\u8FD9\u513F".length(), rect1);
		android.graphics.Paint.FontMetrics fontmetrics = mTextPaint
				.getFontMetrics();
		float f = fontmetrics.bottom - fontmetrics.top;
		float f1 = rect.height();
		float f2 = rect.height() - (f1 - f) / 2F;
		float f3 = fontmetrics.bottom;
		float f4 = 0.8F * (f2 - f3);
		point.setX(rect.left + rect.width() / 2);
		point.setY((float) rect.top + f4);
	}

	private void drawTextBoxs(Canvas canvas) {
		// The size is set on each draw and stays set afterwards, so onTap's call to calcPopupRect
		// measures with the size left by the last draw.
		mTextPaint.setTextSize(18F);
		Rect rect = new Rect();
		calcPopupRect(rect);
		Point point = new Point();
		calcPopupTextPoint(rect, point);
		canvas.drawText("\u70B9\u6211\u505C\u8F66", point.getX(), point.getY(),
				mTextPaint);
	}

	public void clearLayer() {
	}

	public void destroyLayer() {
	}

	/**
	 * Resets the popup and highlight flags and loads both icons from drawable resources looked up
	 * by name; onDraw positions either bitmap using the light icon's width and height.
	 */
	public void initLayer(MapView mapview) {
		mIsShowLocation = false;
		mShowPopup = false;
		mIsLight = false;
		mHaveShownPopup = false;
		mMapView = mapview;
		mPaint = new Paint();
		mTextPaint = new Paint();
		mTextPaint.setColor(0xff000000);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
		mImageLocationNormal = Utils.decodeResource(
				mMapView.getContext(),
				ResourceUtil
						.getDrawableId(mMapView.getContext(), "icon_loc_normal"));
		mImageLocationLight = Utils
				.decodeResource(mMapView.getContext(),
				ResourceUtil.getDrawableId(mMapView.getContext(),
								"icon_loc_light"));
	}

	public void onDraw(Canvas canvas) {
		// Enables antialiasing and bitmap filtering for everything drawn on this canvas, including
		// the rotated icon.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				android.graphics.Paint.ANTI_ALIAS_FLAG
						| android.graphics.Paint.FILTER_BITMAP_FLAG));
		Location location = mMapView.mConfig.getCurrentLocation();
		// Skips drawing when there is no map or location, the location is in another building, or
		// the location's floor differs from the shown floor, unless the shown floor equals the
		// alternate floor; && binds tighter than ||, so the alternate-floor test only relaxes the
		// floor check.
		if (mMapView.getmConfig().getDrawMap() == null || location == null
				|| !mMapView.mConfig.getBuildId().equals(mMapView.mConfig.getLocationBuildId())
				|| !mMapView.mConfig.getFloor().equals(location.getFloor())
				&& (mMapView.mConfig.getAlternateFloor() == null || !mMapView.mConfig
								.getFloor().equals(
										mMapView.mConfig.getAlternateFloor())))
			return;
		Point point = mMapView.fromLocation(location);
		Paint paint = new Paint();
		paint.setColor(0x64d3e6f6);
		paint.setDither(true);
		paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
		paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		// The radius of 10 is divided by scale*0.0254/96, so it shrinks as the scale grows: at
		// scale 9600, f1 = 2.54 and the radius is about 3.94px.
		float f = 0.0254F * mMapView.getScale();
		float f1 = f / 96F;
		canvas.drawCircle(point.getX(), point.getY(), 10F / f1, paint);
		Paint paint1 = new Paint();
		paint1.setColor(0xe00084c0);
		paint1.setStyle(android.graphics.Paint.Style.STROKE);
		paint1.setAntiAlias(true);
		paint1.setStrokeWidth(1F);
		float f2 = 0.0254F * mMapView.getScale();
		float f3 = f2 / 96F;
		canvas.drawCircle(point.getX(), point.getY(), 10F / f3, paint1);
		// save/restore confines the rotation to the icon, so the popup text drawn afterwards stays
		// upright.
		canvas.save();
		canvas.rotate((float) Math.toDegrees(angle), point.getX(),
				point.getY());
		Matrix matrix = new Matrix();
		// Shifting by half the icon size centres the bitmap on the location point, which is also
		// the rotation pivot.
		matrix.postTranslate(
				point.getX() - mImageLocationLight.getWidth() / 2,
				point.getY() - mImageLocationLight.getHeight() / 2);
		mIsLight = mMapView.misLight;
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		// Full opacity on the location's own floor; alpha 100 when the icon is shown only because
		// the current floor is the alternate floor.
		if (mMapView.mConfig.getFloor().equals(location.getFloor()))
			paint2.setAlpha(255);
		else
			paint2.setAlpha(100);
		// The bitmap is chosen by the map view's misLight flag, copied into mIsLight just above.
		if (!mIsLight)
			canvas.drawBitmap(mImageLocationLight, matrix, paint2);
		else
			canvas.drawBitmap(mImageLocationNormal, matrix, paint2);
		canvas.restore();
		// Offer to mark the parking spot on the basement floors of this building
		if (mMapView.isParkingEnabled() && mMapView.getmConfig().getBuildId()
				.equals("861400010100300001")
				&& (mMapView.getmConfig().getFloor().equals("B2") || mMapView
						.getmConfig().getFloor().equals("B1"))
				&& mMapView.getParkLayer().getPark() == null) {
			drawTextBoxs(canvas);
			// onTap treats this flag as a sign that the popup is on screen.
			mispark = true;
		}
	}

	public boolean onTap(MotionEvent motionevent) {
		Location location = mMapView.mConfig.getCurrentLocation();
		// Action 1 is MotionEvent.ACTION_UP, so only the finger lift is handled.
		if (motionevent.getAction() == 1 && location != null) {
			new Point(motionevent.getX(), motionevent.getY());
			if (mispark
					&& mMapView.getmConfig().getBuildId()
							.equals("861400010100300001")
					&& (mMapView.getmConfig().getFloor().equals("B2") || mMapView
							.getmConfig().getFloor().equals("B1"))
					&& mMapView.getParkLayer().getPark() == null) {
				Rect rect = new Rect();
				// Rebuilds the same rect used for drawing from the current location, so the hit
				// area follows the popup.
				calcPopupRect(rect);
				if (rect.contains((int) motionevent.getX(),
						(int) motionevent.getY())) {
					// The hour and minute are formatted into the POI's label.
					Calendar calendar = Calendar.getInstance();
					int i = calendar.get(Calendar.HOUR_OF_DAY);
					int j = calendar.get(Calendar.MINUTE);
					if (mMapView.getParkLayer() != null) {
						// The label is the current_time string resource formatted with the hour
						// and minute; the POI uses the location's coordinates, not the tap
						// position.
						POI poi = new POI(location.getX(), location.getY(),
								XunluMap
										.getContext()
										.getString(
												ResourceUtil
														.getStringId(
																XunluMap
																		.getContext(),
																"current_time"),
												Integer.valueOf(i),
												Integer.valueOf(j)));
						poi.setFloor(mMapView.getmConfig().getFloor());
						// Setting the park POI stops onDraw from showing the popup again, because
						// getPark() is now non-null.
						poi.setMstyle(201);
						mMapView.getParkLayer().setPark(poi);
						mispark = false;
						// Returning true marks the tap as consumed; every other path returns
						// false.
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean hasData() {
		return false;
	}

}
