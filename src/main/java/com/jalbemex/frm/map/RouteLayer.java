/*
 * Draws a multi-floor navigation route on a MapView and builds text directions for it.
 * setNavigatePoints takes the route list, removes each point that comes before a getType() == 2
 * point, numbers floor changes as steps and picks named key points. computeStraightSegments then
 * writes straight and turn messages, and buildNaviMap groups the text-bearing points between
 * consecutive key points. On each onDraw the displayed floor chooses mStartStep, the route is
 * traced in per-floor subpaths, and pins, start and end icons and one popup are added. onTap
 * hit-tests icons on a finger-up to move the popup; recLen, time, mpopup, mPopupPosition and the
 * view's popuindex are shared between drawing, tapping and setPopupPosition.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.MotionEvent;

import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.NavigatePoint;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.DeviceInfo;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RouteLayer extends BaseMapLayer {

	private NinePatchDrawable mPopupDrawable;

	private Paint mTextPaint;
	private Paint mPopupPaint;
	private Paint mRoutePaint;
	private Paint mRoutePaint2;
	private Paint mRouteBgPaint;

	private Path mPath;
	private Bitmap mPin;
	/**
	 * Index into mKeyNavigatePoints of the popup to draw. setPopupPosition only accepts values
	 * inside that list, and setNavigatePoints resets it to 0.
	 */
	private int mPopupPosition;
	private OnPopupPositionChangedListener mOnPopupPositionChangedListener;
	private OnFloorChangedListener mFloorChangedListener;
	private OnIsEndListener mOnIsEndListener;
	/**
	 * Maps each step number (Integer) to the floor that step lies on. setNavigatePoints rebuilds
	 * it, and updateStartStep reads it to see whether mStartStep still belongs to the shown floor.
	 */
	private HashMap mStepFloorMap;
	private float mDistance;
	Timer timer;
	/**
	 * Compared with time in onDraw: while recLen < time, the first getType() == 2 key point on the
	 * shown floor is chosen as the popup. setNavigatePoints and startTimer reset it, and onTap
	 * pushes it to time + 1.
	 */
	int recLen;
	int time = 10;
	MapView mMapView;

	/**
	 * Sets recLen to x and starts the timer only if none exists. The constructor already creates
	 * and schedules one through initLayer, so a call after construction normally just resets
	 * recLen.
	 */
	public void startTimer(int x) {
		this.recLen = x;
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	final Handler handler = new RoutePopupHandler(
			this);
	/**
	 * Both fields are initialized before the constructor body runs, so task already exists when
	 * initLayer schedules it.
	 */
	TimerTask task = new RoutePopupTimerTask(
			this);
	/**
	 * Gesture state for onTap: istap is set on finger-down and cleared by a second pointer, and
	 * moveNo counts move events since the last down.
	 */
	private boolean istap;
	private int moveNo;
	/**
	 * Maps a key point id to the text-bearing route points up to the next key point. buildNaviMap
	 * rebuilds it on every setNavigatePoints.
	 */
	private HashMap mNaviMap;

	public RouteLayer(MapView mapView) {
		mMapView = mapView;
		this.initLayer(mapView);

	}

	public void setDistance(float d) {
		mDistance = d;
	}

	// 导航绘制线的画笔
	@Override
	public void initLayer(MapView mapView) {
		// onDraw uses the route paints in pairs per segment. mRouteBgPaint, 14 wide, is drawn
		// first as an outline, then either the solid 5-wide mRoutePaint or the arrow-stamped
		// 10-wide mRoutePaint2 goes on top.
		mRoutePaint = new Paint();
		mRoutePaint.setStyle(Paint.Style.STROKE);
		mRoutePaint.setStrokeWidth(5f);
		mRoutePaint.setAntiAlias(true);
		mRoutePaint.setStrokeCap(Paint.Cap.ROUND);
		mRoutePaint.setStrokeJoin(Paint.Join.ROUND);
		mRoutePaint.setColor(0X960079C6);
		recLen = 0;
		// Runs task after 1000 ms and then every 1000 ms, on a daemon thread (the true argument).
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000); // timeTask

		// PathDashPathEffect stamps the arrow path every 18 pixels from phase 0, and ROTATE turns
		// each stamp to follow the route's direction.
		Path p = createArrowPath();
		PathDashPathEffect effect = new PathDashPathEffect(p, 18, 0,
				PathDashPathEffect.Style.ROTATE);
		mRoutePaint2 = new Paint();
		mRoutePaint2.setStyle(Paint.Style.STROKE);
		mRoutePaint2.setStrokeWidth(10f);
		mRoutePaint2.setAntiAlias(true);
		mRoutePaint2.setStrokeCap(Paint.Cap.ROUND);
		mRoutePaint2.setStrokeJoin(Paint.Join.ROUND);
		mRoutePaint2.setColor(0X960079C6);
		mRoutePaint2.setPathEffect(effect);
		new DashPathEffect(
				new float[] { 15f, 15f, 15f, 15f }, 1);
		// setAlpha after setColor replaces the alpha of that color, so the arrows are drawn at 50
		// of 255.
		mRoutePaint2.setAlpha(50);

		mRouteBgPaint = new Paint();
		mRouteBgPaint.setStyle(Paint.Style.STROKE);
		mRouteBgPaint.setStrokeWidth(14f);
		mRouteBgPaint.setAntiAlias(true);
		mRouteBgPaint.setStrokeCap(Paint.Cap.ROUND);
		mRouteBgPaint.setStrokeJoin(Paint.Join.ROUND);
		mRouteBgPaint.setColor(-1);

		mPath = new Path();
		mStepFloorMap = new HashMap();

		// 文字画笔
		mTextPaint = new Paint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0XFF000000);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(24);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// 气泡画笔
		mPopupPaint = new Paint();
		mPopupPaint.setTextAlign(Paint.Align.CENTER);
		mPopupPaint.setColor(0XFF000000);
		mPopupPaint.setAntiAlias(true);
		// drawPopup sets this size again before every popup.
		mPopupPaint.setTextSize(Constants.TEXTPT);

		mPopupPosition = 0;
	}

	/**
	 * Returns the live list, not a copy, so clearLayer empties the same list the caller holds.
	 */
	public ArrayList getKeyNavigatePoints() {
		return mKeyNavigatePoints;
	}
	/*
	 * 实际导线轨迹列表
	 */
	private ArrayList mNavigatePoints;
	/*
	 * 关键点列表
	 */
	private ArrayList mKeyNavigatePoints;
	/*
	 * 当前楼层的地图中的第一次出现在的编号
	 */
	private int mStartStep;
	/**
	 * Gate for drawPopup. setNavigatePoints, setPopupPosition and a hit in onTap set it; a tap in
	 * onTap that hits no icon clears it.
	 */
	boolean mpopup;
	/**
	 * The bitmaps are reloaded while drawing and tapping, and the last ones are kept here so
	 * destroyLayer can recycle them.
	 */
	private Bitmap mStartIcon;
	private Bitmap mEndIcon;

	public ArrayList getmNavigatePoints() {
		return mNavigatePoints;
	}

	/**
	 * Walks a window of three route points to merge straight runs. firstPoi marks where the
	 * current run starts, while secondPoi and thirdPoi slide forward. Each time a run ends at
	 * secondPoi, firstPoi gets the run length and secondPoi gets a turn text from the sign of
	 * Utils.turnDirection. At least one point is needed; with one or two points the loop is
	 * skipped and point 0 only gets the closing message.
	 */
	private void computeStraightSegments() {
		int firstPoi = 0;
		int secondPoi = 1;
		int thirdPoi = 2;
		int numPoints = mNavigatePoints.size();
		// Example with four points: at window (0,1,2) turnDirection returns 0 and point 1 is
		// unnamed on one floor, so the window becomes (0,2,3). There it returns 1, so point 0 gets
		// 从起点直行约 with the 0-to-2 distance and point 2 gets 右转. firstPoi becomes 2, thirdPoi 4 ends
		// the loop, and point 2 gets the closing 2-to-3 message.
		while (thirdPoi < numPoints) {
			NavigatePoint firstPointP = (NavigatePoint) mNavigatePoints
					.get(firstPoi);
			NavigatePoint secondPointP = (NavigatePoint) mNavigatePoints
					.get(secondPoi);
			NavigatePoint thirdPointP = (NavigatePoint) mNavigatePoints
					.get(thirdPoi);
			int d = Utils.turnDirection(secondPointP.getX(),
					secondPointP.getY(), firstPointP.getX(), firstPointP.getY(),
					thirdPointP.getX(), thirdPointP.getY());
			// The middle point is kept if it has a true name, or if getDestFloor() is non-empty and differs
			// from its floor. Either keeps it as its own step.
			if ((d == 0)
					&& (Utils.isEmpty(((NavigatePoint) mNavigatePoints
							.get(secondPoi)).gettrueName()))
					&& ((Utils.isEmpty(secondPointP.getDestFloor())) || (secondPointP
							.getFloor().equals(secondPointP.getDestFloor())))) {
				secondPoi++;
				thirdPoi++;
				continue;
			}

			// The int cast drops the fraction, so 12.7 becomes 12 in both the message and
			// setDistance.
			int distance = (int) Utils.distance(
					firstPointP.getX(), firstPointP.getY(), secondPointP
							.getX(), secondPointP.getY());
			// Points with getType() == 2 keep their existing message and get no straight-ahead text.
			if (((NavigatePoint) mNavigatePoints.get(firstPoi)).getType() != 2) {
				// Only the run that starts at index 0 is worded as leaving the start point.
				if (firstPoi == 0) {
					((NavigatePoint) mNavigatePoints.get(firstPoi))
							.setMessageDistance(new StringBuilder("从起点直行约")
									.append(distance).append("米").toString());
					((NavigatePoint) mNavigatePoints.get(firstPoi))
							.setDistance((float) distance);
				} else {
					((NavigatePoint) mNavigatePoints.get(firstPoi))
							.setMessageDistance(new StringBuilder("直行约").append(distance)
									.append("米").toString());
					((NavigatePoint) mNavigatePoints.get(firstPoi))
							.setDistance((float) distance);
				}
			}
			if (d == 1)
				((NavigatePoint) mNavigatePoints.get(secondPoi))
						.setMessageTurn("右转");
			else if (d == -1) {
				((NavigatePoint) mNavigatePoints.get(secondPoi))
						.setMessageTurn("左转");
			}

			// firstPoi jumps to the point that ended the run, so the next run is measured from
			// there.
			firstPoi = secondPoi;
			thirdPoi++;
			secondPoi++;
		}
		// The last run, from firstPoi to the final point, gets the arrival text.
		int distance = (int) Utils.distance(
				((NavigatePoint) mNavigatePoints.get(firstPoi)).getX(),
				((NavigatePoint) mNavigatePoints.get(firstPoi)).getY(),
				((NavigatePoint) mNavigatePoints.get(numPoints - 1))
						.getX(),
				((NavigatePoint) mNavigatePoints.get(numPoints - 1))
						.getY());
		((NavigatePoint) mNavigatePoints.get(firstPoi))
				.setMessageDistance(new StringBuilder("直行").append(distance).append("米,到达终点。")
						.toString());
		((NavigatePoint) mNavigatePoints.get(firstPoi))
				.setDistance((float) distance);
	}

	/**
	 * 方向指示气泡
	 * 
	 * @param index
	 * @param popupRect
	 */
	private void computePopupBounds(int index, Rect popupRect) {
		// Sizes the bubble from the text drawPopup shows. For any key point but the last, getName
		// is given the next key point's trueName; for the last it is given null. An empty name
		// leaves bounds at zero width. A null point leaves popupRect unchanged.
		NavigatePoint point = ((NavigatePoint) mKeyNavigatePoints.get(index));
		Location location = null;
		int popupWidth = 0;
		int popupHeight = 0;
		if (point != null) {
			location = new Location(
					point.getX(), point.getY());
			Rect bounds = new Rect();
			String text = null;
			if (!Utils.isEmpty(point.getName(null))) {
				if (index != mKeyNavigatePoints.size() - 1) {
					text = point
							.getName(((NavigatePoint) mKeyNavigatePoints
									.get(index + 1)).gettrueName());
					mPopupPaint.getTextBounds(text, 0, point.getName(
							((NavigatePoint) mKeyNavigatePoints.get(index + 1))
									.gettrueName()).length(), bounds);
				} else {
					text = point.getName(null);
					mPopupPaint.getTextBounds(text, 0, point.getName(null)
							.length(), bounds);
				}
			}
			DeviceInfo.getInstance();
			// Width is text width plus 70 times DeviceInfo.getDirection(), and height is 60 times
			// it. For 100-pixel text and a factor of 1.5, width is 205 and height 90; popupWidth /
			// 2 is integer division, so the rect spans x - 102 to x + 102.
			popupWidth = (int) (bounds.width() + 70.0F * DeviceInfo
					.getDirection());
			DeviceInfo.getInstance();
			popupHeight = (int) (60.0F * DeviceInfo.getDirection());
			Point p = mMapView.fromLocation(location);
			popupRect.left = (int) (p.getX() - popupWidth / 2);
			popupRect.right = (int) (p.getX() + popupWidth / 2);

			if (index != 0 && index != mKeyNavigatePoints.size() - 1) {

			}
			mStartIcon = Utils.loadBitmap(
					mMapView.getContext(),
					ResourceUtil.getDrawableId(mMapView.getContext(), "icon_nav_start"));
			// The bottom sits ICON_HEIGHT above the point, at the top edge of the rect from
			// computeIconBounds, so the bubble rests on the icon.
			popupRect.top = (int) (p.getY() - popupHeight - (float) Constants.ICON_HEIGHT);
			popupRect
					.bottom = (int) (p.getY() - (float) Constants.ICON_HEIGHT);
		}
	}

	/**
	 * Anchors the icon's bottom center on the point's screen position. For a 40 by 50 icon at
	 * screen (100, 200) the rect is left 80, top 150, right 120, bottom 200.
	 */
	private void computeIconBounds(NavigatePoint navigatePoint, Rect iconRect) {
		Location location = new Location(
				navigatePoint.getX(), navigatePoint.getY());
		Point p = mMapView.fromLocation(location);
		int iconWidth = Constants.ICON_WIDTH;
		int iconHeight = Constants.ICON_HEIGHT;
		iconRect.left = (int) (p.getX() - iconWidth / 2);
		iconRect.top = (int) (p.getY() - iconHeight);
		iconRect.right = (int) (p.getX() + iconWidth / 2);
		iconRect.bottom = (int) (p.getY());
	}

	/**
	 * Draws the popup for key point index only when mpopup is set, the point has a name, its step
	 * equals mStartStep and it lies on the displayed floor. The rect and text point are computed
	 * before these checks.
	 */
	private void drawPopup(Canvas canvas, int index) {
		if (mpopup) {
			// The size is reset each call so that measuring in computePopupBounds and drawing here
			// use the same size.
			mPopupPaint.setTextSize(Constants.TEXTPT);
			Rect popupRect = new Rect();
			computePopupBounds(index, popupRect);
			mPopupDrawable = (NinePatchDrawable) mMapView
					.getResources()
					.getDrawable(
							ResourceUtil.getDrawableId(mMapView.getContext(),
									"popup_button_normal"));
			mPopupDrawable.setBounds(popupRect);
			Point popupTextPoint = new Point();
			computePopupTextPoint(popupRect, popupTextPoint, index);
			NavigatePoint point = (NavigatePoint) mKeyNavigatePoints
					.get(index);
			if ((!Utils.isEmpty(point.getName(null)))
					&& (this.mStartStep == point.getStep())
					&& (mMapView.mConfig.getFloor().equals(point.getFloor()))) {
				mPopupDrawable.draw(canvas);
				// Type 2 points and the last key point show getName(null); the others show the
				// name built with the next key point's trueName.
				if ((point.getType() == 2)
						|| (index == mKeyNavigatePoints.size() - 1))
					canvas.drawText(point.getName(null), popupTextPoint.getX(),
							popupTextPoint.getY(), mPopupPaint);
				else {
					canvas.drawText(
							point.getName(((NavigatePoint) mKeyNavigatePoints
									.get(index + 1)).gettrueName()),
							popupTextPoint.getX(), popupTextPoint.getY(),
							mPopupPaint);
				}
			}
		}

	}

	/**
	 * 每一个气泡内容的显示
	 * 
	 * @param popupRect
	 * @param popupTextPoint
	 * @param index
	 */
	private void computePopupTextPoint(Rect popupRect, Point popupTextPoint,
			int index) {
		// Places the text at the horizontal center of popupRect, with a baseline taken from the
		// font metrics. The point is left unchanged when mPopupPosition is outside
		// mNavigatePoints.
		if ((mNavigatePoints != null) && (mPopupPosition >= 0)
				&& (mPopupPosition < mNavigatePoints.size())) {
			NavigatePoint navigatePoint = (NavigatePoint) mNavigatePoints
					.get(mPopupPosition);
			Rect bounds = new Rect();
			String text = null;
			if (!Utils.isEmpty(navigatePoint.getName(null))) {
				if (index != mKeyNavigatePoints.size() - 1) {
					text = navigatePoint
							.getName(((NavigatePoint) mKeyNavigatePoints
									.get(index + 1)).gettrueName());
					mPopupPaint.getTextBounds(text, 0, navigatePoint.getName(
							((NavigatePoint) mKeyNavigatePoints.get(index + 1))
									.gettrueName()).length(), bounds);
				} else {
					text = navigatePoint.getName(null);
					mPopupPaint.getTextBounds(text, 0, navigatePoint.getName(
							null).length(), bounds);
				}
			}
			Paint.FontMetrics fontMetrics = mPopupPaint.getFontMetrics();
			float textHeight = fontMetrics.bottom - fontMetrics.top;
			// textY is the baseline that centers one line in the rect, then it is scaled by 0.8
			// from the top. With a 90-high rect and metrics top -28 and bottom 8, text height is
			// 36, textY is 90 - 27 - 8 = 55, and y = rect.top + 44.
			float textY = popupRect.height()
					- (popupRect.height() - textHeight) / 2.0F
					- fontMetrics.bottom;
			popupTextPoint.setX(popupRect.left + popupRect.width() / 2);
			popupTextPoint.setY((int) (0.8F * textY + popupRect.top));
		}

	}

	/**
	 * 气泡指示字段中的一个点位置
	 */
	private void drawPins(Canvas canvas) {
		// Start and end points are left to drawEndIcons, so only interior key points (1 to len -
		// 2) get a pin.
		int len = mKeyNavigatePoints.size();
		for (int n = 1; n < len - 1; n++) {
			NavigatePoint navigatePoint = (NavigatePoint) mKeyNavigatePoints
					.get(n);

			// Points from other floor steps are skipped entirely, including their popups.
			if (navigatePoint.getStep() != this.mStartStep)
				continue;
			if (navigatePoint.getFloor().equals(
					this.mMapView.mConfig.getFloor())) {
				Location location = new Location(
						navigatePoint.getX(), navigatePoint.getY());
				Point p = mMapView.fromLocation(location);
				mPin = Utils.loadBitmap(
						mMapView.getContext(), ResourceUtil.getDrawableId(
								mMapView.getContext(), "node_marker"));
				Rect iconBounds = new Rect();
				computeIconBounds(navigatePoint,
						iconBounds);
				// A null source rect draws the whole bitmap scaled into iconBounds.
				canvas.drawBitmap(mPin, null, iconBounds, null);
			}

			// Popups for getType() == 3 points are drawn even off the current floor. drawPopup then
			// filters them by floor. The active popup is skipped so it is not drawn twice.
			if ((navigatePoint.getType() == 3)
					&& (n != this.mPopupPosition)) {
				drawPopup(canvas, n);
			}
		}

	}

	/**
	 * 起点终点图表绘制
	 */
	private void drawEndIcons(Canvas canvas) {
		// Needs a non-empty key list. The start icon is drawn only while its step is the one
		// shown, and the end icon is drawn on every floor.
		NavigatePoint start = (NavigatePoint) mKeyNavigatePoints.get(0);
		NavigatePoint end = (NavigatePoint) mKeyNavigatePoints
				.get(mKeyNavigatePoints.size() - 1);
		Paint paint = new Paint();
		if (mStartStep == start.getStep()) {
			Location location = new Location(start.getX(),
					start.getY());
			Point p = mMapView.fromLocation(location);
			mStartIcon = Utils.loadBitmap(
					mMapView.getContext(),
					ResourceUtil.getDrawableId(mMapView.getContext(), "icon_nav_start"));

			Rect iconBounds = new Rect();
			computeIconBounds(start, iconBounds);
			canvas.drawBitmap(mStartIcon, null, iconBounds, null);
		}
		// The end icon is dimmed to alpha 100 when the destination is on another floor and drawn
		// opaque on its own floor.
		if (!mMapView.getFloor().equals(end.getFloor())) {
			paint.setAlpha(100);
		} else {
			paint.setAlpha(255);
		}
		Location location = new Location(end.getX(),
				end.getY());
		Point p = mMapView.fromLocation(location);
		mEndIcon = Utils.loadBitmap(
				mMapView.getContext(),
				ResourceUtil.getDrawableId(mMapView.getContext(), "icon_nav_end"));

		Rect iconBounds = new Rect();
		computeIconBounds(end, iconBounds);
		canvas.drawBitmap(mEndIcon, null, iconBounds, paint);
	}

	/**
	 * Arrow stamp pointing along +x, 12 wide and 8 high around y = 0, used by the
	 * PathDashPathEffect of mRoutePaint2.
	 */
	private Path createArrowPath() {
		Path p = new Path();
		p.moveTo(4.0F, 0.0F);
		p.lineTo(0.0F, -4.0F);
		p.lineTo(8.0F, -4.0F);
		p.lineTo(12.0F, 0.0F);
		p.lineTo(8.0F, 4.0F);
		p.lineTo(0.0F, 4.0F);

		return p;
	}

	/**
	 * Keeps mStartStep if the step map puts that step on the shown floor. Otherwise it uses the
	 * popup key point's step when that point is on the shown floor, or else the step of the first
	 * route point on that floor. With no such point, mStartStep stays as it was. mPopupPosition
	 * must be inside mKeyNavigatePoints.
	 */
	private void updateStartStep() {
		if (this.mMapView.mConfig.getFloor().equals(
				(String) this.mStepFloorMap.get(Integer.valueOf(mStartStep))))
			return;
		NavigatePoint keyPoint = (NavigatePoint) mKeyNavigatePoints
				.get(mPopupPosition);
		if (mMapView.mConfig.getFloor().equals(keyPoint.getFloor())) {
			mStartStep = keyPoint.getStep();
		} else {
			// Example: floors F1, F1, F2, F1 give steps 0, 0, 1, 2. Showing F1 with mStartStep 1
			// and the popup on F2, this loop picks step 0.
			int count = mNavigatePoints.size();
			for (int n = 0; n < count; n++) {
				NavigatePoint poi = (NavigatePoint) mNavigatePoints
						.get(n);
				if (poi.getFloor().equals(this.mMapView.mConfig.getFloor())) {
					mStartStep = poi.getStep();
					break;
				}
			}
		}
	}

	public HashMap getNaviMap() {
		return mNaviMap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draws nothing until setNavigatePoints has supplied points. updateStartStep runs first,
		// so pins, end icons and popups are filtered by the step of the displayed floor.
		if ((mNavigatePoints != null) && (mNavigatePoints.size() != 0)) {
			this.updateStartStep();
			if (mStartStep == -1) {
				return;
			}
			mRoutePaint.setColor(0X960079C6);
			mPath.reset();
			if ((mNavigatePoints != null) && (mNavigatePoints.size() > 0)) {
				// Skips to the first route point on the displayed floor, and earlier points are
				// never traced. If no point is on this floor, no route, pins or popups are drawn.
				int index = 0;
				do {
					if (index >= mNavigatePoints.size())
						break;
					if (((NavigatePoint) mNavigatePoints.get(index)).getFloor()
							.equals(mMapView.getmConfig().getFloor()))
						break;
					index++;
				} while (true);
				// 当前楼层没有路线点时不再绘制
				if (index == mNavigatePoints.size()) {
					return;
				}
				// Each pass traces one subpath from index, adding points until the last point or a
				// point where the route enters or leaves this floor. It draws solid mRoutePaint
				// when that ending point is on the displayed floor and arrow mRoutePaint2
				// otherwise. The next pass starts one after that point.
				do {
					if (index >= mNavigatePoints.size())
						break;
					NavigatePoint point = (NavigatePoint) mNavigatePoints
							.get(index);
					Location startLocation = new Location(
							point.getX(),
							point.getY());
					Point p = mMapView.fromLocation(startLocation);
					mPath.moveTo(p.getX(), p.getY());
					int pointCount = mNavigatePoints.size();

					// A lone last point starts no line; advancing index ends the outer loop.
					if (index + 1 == pointCount) {
						index++;
						continue;
					}

					for (int j = index + 1; j < pointCount; j++) {
						NavigatePoint poi = (NavigatePoint) mNavigatePoints
								.get(j);
						Location location = new Location(
								poi.getX(), poi.getY());
						Point screenPoint = mMapView
								.fromLocation(location);
						// Example on floor F1: P0 on F1, P1 on F1 leading to F2, P2 and P3 on F2.
						// Pass one traces P0 to P1, which ends on F1, so it is solid. Pass two
						// traces P2 to P3, which ends on F2, so it gets arrows.
						if ((j == pointCount - 1)) {
							if (poi.getFloor().equals(
									mMapView.getmConfig().getFloor())) {
								mPath.lineTo(screenPoint.getX(),
										screenPoint.getY());
								// The background paint goes first so the narrower route stroke
								// sits on top of it.
								canvas.drawPath(mPath, mRouteBgPaint);
								canvas.drawPath(mPath, mRoutePaint);
								index = j + 1;
								break;
							}
							mPath.lineTo(screenPoint.getX(),
									screenPoint.getY());
							canvas.drawPath(mPath, mRouteBgPaint);
							canvas.drawPath(mPath, mRoutePaint2);
							index = j + 1;
							break;

						}

						// The XOR matches a point where exactly one of getFloor() and getDestFloor() equals
						// the displayed floor, so the route leaves or enters this floor there.
						if ((!Utils.isEmpty(poi.getDestFloor()))
								&& (!Utils.isEmpty(poi.getFloor()) && ((poi
										.getFloor().equals(mMapView
										.mConfig.getFloor()) ^ poi.getDestFloor()
										.equals(mMapView.mConfig.getFloor()))))) {
							if (poi.getFloor().equals(
									mMapView.getmConfig().getFloor())) {
								mPath.lineTo(screenPoint.getX(),
										screenPoint.getY());
								canvas.drawPath(mPath, mRouteBgPaint);
								canvas.drawPath(mPath, mRoutePaint);
								index = j + 1;
								break;
							}
							mPath.lineTo(screenPoint.getX(),
									screenPoint.getY());
							canvas.drawPath(mPath, mRouteBgPaint);
							canvas.drawPath(mPath, mRoutePaint2);
							index = j + 1;
							break;
						}
						mPath.lineTo(screenPoint.getX(),
								screenPoint.getY());
					}
					// Clearing after a draw keeps subpaths that were already drawn from being
					// stroked again.
					mPath.reset();
				} while (true);
			}
			// Pins and end icons are drawn after the route so they cover it.
			drawPins(canvas);
			drawEndIcons(canvas);
			// Automatic popup choice. Only while recLen < time, the first getType() == 2 key point on
			// this floor becomes the popup. A tap sets recLen to time + 1, which stops this from
			// overriding the user's choice.
			for (int index = 0; index < mKeyNavigatePoints.size(); index++) {
				NavigatePoint point = (NavigatePoint) mKeyNavigatePoints
						.get(index);
				if ((recLen < this.time)
						&& (point.getType() == 2)
						&& (point.getFloor().equals(mMapView
								.getFloor()))) {
					this.mPopupPosition = index;
					break;
				}

			}
			// The popup is drawn only when the view's popuindex is 0 or 2. setPopupPosition and
			// setNavigatePoints set 2, and clearLayer sets 0.
			if ((this.mMapView.popuindex == 0)
					|| (this.mMapView.popuindex == 2))
				drawPopup(canvas, this.mPopupPosition);

		}

	}

	/*
	 * 导线上的气泡点击
	 * 
	 * @see com.jalbemex.frm.map.BaseMapLayer#onTap(android.view.MotionEvent)
	 */
	@Override
	public boolean onTap(MotionEvent e) {
		// A finger-up counts as a tap only if the gesture began with a down, had no second pointer
		// and had fewer than 10 move events. It then hit-tests, in key list order, the icon of
		// each key point on the displayed floor and of the first and last key points on any floor.
		// The first hit becomes the popup.
		Point p = new Point(e.getX(), e.getY());
		if ((this.mKeyNavigatePoints != null)
				&& (this.mKeyNavigatePoints.size() != 0)) {
			// Masking with 255 keeps the action code; in MotionEvent, 0 is down, 1 up, 2 move and
			// 5 a second pointer down.
			int action = e.getAction() & 255;
			if (action == 0) {
				this.istap = true;
				this.moveNo = 0;
			}
			if (action == 5)
				this.istap = false;
			if (action == 2) {
				this.moveNo += 1;
			}
			if ((action == 1) && (this.istap) && (this.moveNo < 10)) {
				int count = 0;
				count = this.mKeyNavigatePoints.size();
				int index = 0;
				do {
					if (index >= count)
						break;
					NavigatePoint point = (NavigatePoint) this.mKeyNavigatePoints
							.get(index);
					if ((point.getFloor().equals(this.mMapView.mConfig
							.getFloor()))
							|| (index == 0) || (index == count - 1)) {
						Location loc = new Location(
								point.getX(), point.getY());
						Point screenPoint = mMapView.fromLocation(loc);
						Rect bounds = new Rect();
						// Rects for both the start and the end use the start icon's size, and
						// interior points use the pin's size, all bottom-center anchored as in
						// computeIconBounds.
						if ((index == 0) || (index == count - 1)) {
							this.mStartIcon = Utils.loadBitmap(mMapView
									.getContext(), ResourceUtil.getDrawableId(mMapView
									.getContext(), "icon_nav_start"));
							bounds.left = (int) (screenPoint.getX() - this.mStartIcon
									.getWidth() / 2);
							bounds.top = (int) (screenPoint.getY() - this.mStartIcon
									.getHeight());
							bounds.right = (int) (screenPoint.getX() + this.mStartIcon
									.getWidth() / 2);
							bounds.bottom = (int) screenPoint.getY();
						} else {
							this.mPin = Utils.loadBitmap(mMapView
									.getContext(), ResourceUtil.getDrawableId(mMapView
									.getContext(), "node_marker"));
							bounds.left = (int) (screenPoint.getX() - this.mPin
									.getWidth() / 2);

							bounds.top = (int) (screenPoint.getY() - this.mPin
									.getHeight());

							bounds.right = (int) (screenPoint.getX() + this.mPin
									.getWidth() / 2);

							bounds.bottom = (int) screenPoint.getY();
						}
						if (bounds.contains((int) p.getX(), (int) p.getY())) {
							this.mpopup = true;
							// Setting time + 1 keeps onDraw from replacing the chosen popup until
							// recLen is reset.
							this.recLen = (this.time + 1);
							setPopupPosition(index);
							// Tapping the start or end icon reports that point's floor to the
							// floor listener.
							if (((index == 0) || (index == count - 1))
									&& (this.mFloorChangedListener != null)) {
								this.mFloorChangedListener
										.onFloorChanged(point.getFloor());
							}
							return true;

						}
					}
					index++;
				} while (true);
				// A tap that hits no icon hides the popup. Downs, moves and finger-ups that are
				// not taps leave mpopup as it is.
				this.mpopup = false;
			}
		}
		return false;
	}

	@Override
	public boolean hasData() {
		return (this.mNavigatePoints != null)
				&& (this.mNavigatePoints.size() != 0);
	}

	@Override
	public void clearLayer() {
		// Clears the lists in place, so the list the caller passed to setNavigatePoints is emptied
		// too. It then re-enables the POI taps that setNavigatePoints disabled and sets popuindex
		// to 0.
		if (this.mNavigatePoints != null) {
			this.mNavigatePoints.clear();
		}

		if (mKeyNavigatePoints != null) {
			this.mKeyNavigatePoints.clear();
		}

		this.mMapView.getTapPOILayer().setDisableTap(false);
		this.mMapView.popuindex = 0;
	}

	@Override
	public void destroyLayer() {
		if (timer != null) {
			timer.cancel();
		}
		// Each bitmap is recycled only if it exists and is not already recycled, so a second call
		// leaves them alone.
		if ((this.mStartIcon != null) && (!this.mStartIcon.isRecycled())) {
			this.mStartIcon.recycle();
		}
		if ((this.mPin != null) && (!this.mPin.isRecycled())) {
			this.mPin.recycle();
		}
		if ((this.mEndIcon != null) && (!this.mEndIcon.isRecycled())) {
			this.mEndIcon.recycle();
		}
	}

	public void setPopupPosition(int mPopupPosition) {

		// Ignored until both lists exist, and for indices outside mKeyNavigatePoints. Otherwise it
		// shows the popup (popuindex 2, mpopup) and switches mStartStep to the point's step so
		// drawPins and drawPopup accept it. It then centers the map on the point and notifies the
		// listener.
		if ((mNavigatePoints != null)
				&& (mKeyNavigatePoints != null)
				&& (mPopupPosition >= 0)
				&& (mPopupPosition < mKeyNavigatePoints.size())) {
			this.mMapView.popuindex = 2;
			this.mPopupPosition = mPopupPosition;
			this.mpopup = true;
			NavigatePoint navigatePoint = (NavigatePoint) mKeyNavigatePoints
					.get(mPopupPosition);
			this.mStartStep = navigatePoint.getStep();
			mMapView.setCenter(navigatePoint.getX(), navigatePoint
					.getY());
			if (mOnPopupPositionChangedListener != null)
				mOnPopupPositionChangedListener
						.onPopupPositionChanged(mPopupPosition);
		}
	}

	/**
	 * 设置要显示的路径列表
	 * @param navigatePoints
	 */
	public void setNavigatePoints(ArrayList navigatePoints) {

		// Keeps the caller's list and edits it in place. At least one point is needed, since index
		// 0 sets the first floor.
		mNavigatePoints = navigatePoints;
		mpopup = true;
		int step = 0;
		String floor = ((NavigatePoint) mNavigatePoints.get(0)).getFloor();
		mStepFloorMap.clear();
		mStartStep = 0;
		mStepFloorMap.put(Integer.valueOf(step), floor);
		mKeyNavigatePoints = new ArrayList();
		this.mMapView.popuindex = 2;

		// Steps count floor changes along the trimmed list. Floors F1, F1, F2, F2, F1 give steps
		// 0, 0, 1, 1, 2 and a map {0: F1, 1: F2, 2: F1}.
		for (int n = 0; n < mNavigatePoints.size(); n++) {
			NavigatePoint navigatePoint = (NavigatePoint) mNavigatePoints
					.get(n);
			// A point followed by an getType() == 2 point is removed. n-- re-examines the element that
			// shifted into slot n. Removal goes before step numbering so that indices stored later
			// match the final list.
			if ((n < mNavigatePoints.size() - 1)
					&& (((NavigatePoint) mNavigatePoints.get(n + 1)).getType() == 2)) {
				mNavigatePoints.remove(n);
				n--;
				continue;
			}
			if (!floor.equals(navigatePoint.getFloor())) {
				step++;
				floor = navigatePoint.getFloor();
				mStepFloorMap.put(Integer.valueOf(step), floor);
			}
			navigatePoint.setStep(step);
			// Point 0 is always a key point. A later point is skipped when its trueName is empty,
			// or when its name, floor, x and y all equal the last key point's, so repeated entries
			// yield one key point. Skipped type 2 points still get their text.
			if ((n != 0)
					&& ((Utils.isEmpty(navigatePoint.gettrueName()))
					|| ((navigatePoint
							.gettrueName()
							.equals(((NavigatePoint) mKeyNavigatePoints
									.get(mKeyNavigatePoints.size() - 1))
									.gettrueName()))
							&& (navigatePoint
									.getFloor()
									.equals(((NavigatePoint) mKeyNavigatePoints
											.get(mKeyNavigatePoints.size() - 1))
											.getFloor()))
							&& (navigatePoint
									.getX() == ((NavigatePoint) mKeyNavigatePoints
									.get(mKeyNavigatePoints.size() - 1)).getX()) && (navigatePoint
							.getY() == ((NavigatePoint) mKeyNavigatePoints
							.get(mKeyNavigatePoints.size() - 1)).getY())))) {

				if ((navigatePoint.getType() == 2)
						&& (n < mNavigatePoints.size() - 1))
					((NavigatePoint) mNavigatePoints.get(n))
							.setMessageDistance(navigatePoint
									.getName(((NavigatePoint) mNavigatePoints
											.get(n + 1)).gettrueName()));
				continue;
			}
			// index records the position in the route list for buildNaviMap. id is the position in
			// the key list and becomes the mNaviMap key.
			navigatePoint.setIndex(n);
			navigatePoint
					.setId(mKeyNavigatePoints.size());
			mKeyNavigatePoints.add(navigatePoint);
			if ((navigatePoint.getType() == 2) && (n < mNavigatePoints.size() - 1))
				((NavigatePoint) mNavigatePoints.get(n)).setMessageDistance(navigatePoint
						.getName(((NavigatePoint) mNavigatePoints.get(n + 1))
								.gettrueName()));
		}
		// 中间步骤取消
		computeStraightSegments();

		// Must follow computeStraightSegments, because it collects points by the messages that
		// method writes.
		buildNaviMap();

		// Starts with the first key point as the popup and blocks taps on the POI layer while a
		// route is shown. Resetting recLen lets the automatic popup choice in onDraw apply again.
		this.mPopupPosition = 0;
		mMapView.getTapPOILayer().setDisableTap(true);
		recLen = 0;

	}

	private void buildNaviMap() {
		NavigatePoint navigatePoint;
		NavigatePoint navigatePoint3;
		mNaviMap = new HashMap();
		// For each consecutive pair of key points, collects the route points that carry a
		// trueName, a distance text or a turn text, from the first key point's index to the
		// second's, both included. Each list is non-empty, since key points after index 0 always
		// have a trueName. A boundary point is shared by two lists and the same objects are
		// edited, so a change through one list shows in the other.
		for (int n = 0; n < this.mKeyNavigatePoints.size() - 1; n++) {
			ArrayList subSections = new ArrayList();
			NavigatePoint navigatePoint2 = (NavigatePoint) mKeyNavigatePoints
					.get(n);
			navigatePoint3 = (NavigatePoint) mKeyNavigatePoints.get(n + 1);
			for (int m = navigatePoint2.getIndex(); m < navigatePoint3.getIndex() + 1; m++) {
				navigatePoint = (NavigatePoint) mNavigatePoints.get(m);
				if ((!Utils.isEmpty(navigatePoint.gettrueName()))
						|| (!Utils.isEmpty(navigatePoint.getMessageDistance())) || (!Utils.isEmpty(navigatePoint.getMessageTurn())))
					subSections.add(navigatePoint);
			}
			int size = subSections.size();
			// Except on the last pair, the entry before the next key point gets 到达 plus that key
			// point's name appended. Except on the first pair, the opening entry gets 从 name 出发
			// prefixed. Type 2 points keep their text.
			if ((n != this.mKeyNavigatePoints.size() - 2)
					&& (((NavigatePoint) subSections.get(size - 2)).getType() != 2)) {
				((NavigatePoint) subSections.get(size - 2))
						.setMessageDistance(new StringBuilder(String.valueOf(((NavigatePoint) subSections
								.get(size - 2)).getMessageDistance()))
								.append("，到达")
								.append(((NavigatePoint) subSections.get(size - 1))
										.gettrueName()).toString());

			}

			// Example: key points at route indices 0, 4 and 9 give ids 0 and 1, with lists over
			// points 0..4 and 4..9. Point 4 ends the first list and opens the second, so it gets
			// the 从...出发 prefix.
			if ((n != 0)
					&& (((NavigatePoint) subSections.get(0)).getType() != 2)) {
				((NavigatePoint) subSections.get(0)).setMessageDistance("从"
						+ ((NavigatePoint) subSections.get(0)).gettrueName()
						+ "出发，"
						+ ((NavigatePoint) subSections.get(0))
								.getMessageDistance());
			}

			// Keyed by id, so there is one entry per key point except the last.
			mNaviMap.put(((NavigatePoint) this.mKeyNavigatePoints.get(n)).getId(),
					subSections);
		}
	}

	/**
	 * 触屏事件
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rect1 = null;
		Rect rect2 = null;
		NavigatePoint startNP = null;
		NavigatePoint endNP = null;
		Location location = null;
		Point startPoint = null;
		Point endPoint = null;

		// Only action 0, a finger-down, is examined. Rects around the route's first and last
		// points are built with the start icon's size.
		if (event.getAction() == 0) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			startNP = (NavigatePoint) this.mNavigatePoints.get(0);
			location = new Location(startNP.getX(),
					startNP.getY());
			startPoint = mMapView.fromLocation(location);
			if (startPoint != null) {
				mStartIcon = Utils.loadBitmap(
						mMapView.getContext(),
						ResourceUtil.getDrawableId(mMapView.getContext(),
								"icon_nav_start"));
				rect1 = new Rect(
						(int) startPoint.getX() - mStartIcon.getWidth() / 2,
						(int) startPoint.getY() - mStartIcon.getHeight(),
						(int) startPoint.getX() + mStartIcon.getWidth() / 2,
						(int) startPoint.getY());
				if (rect1.contains(x, y));
			}
			endNP = (NavigatePoint) this.mNavigatePoints
					.get(this.mNavigatePoints.size() - 1);
			location = new Location(endNP.getX(),
					endNP.getY());
			endPoint = mMapView.fromLocation(location);
			if (endPoint != null) {
				rect2 = new Rect(
						(int) endPoint.getX() - mStartIcon.getWidth() / 2,
						(int) endPoint.getY() - mStartIcon.getHeight(),
						(int) endPoint.getX() + mStartIcon.getWidth() / 2,
						(int) endPoint.getY());
				if (rect2.contains(x, y));
			}

		}

		// Returns false in every case, so the event is not consumed here.
		return false;

	}

	/**
	 * onTap calls this with the floor of a tapped start or end icon.
	 */
	public interface OnFloorChangedListener
	{
		void onFloorChanged(String paramString);
	}

	public interface OnIsEndListener
	{
		void onisend();
	}

	/**
	 * setPopupPosition calls this with the new key point index.
	 */
	public interface OnPopupPositionChangedListener
	{
		void onPopupPositionChanged(int paramInt);
	}

}
