/*
 * Draws one floor of a vector indoor map onto an Android Canvas and places its icon and text
 * labels. loadMap reads the floor through Map and keeps two orderings of the same Shape objects:
 * mShapes sorted by style for painting polygons, and mShapesSort sorted by priority level for
 * labels. updateView must run before any drawing, because it sets the visible map-unit window
 * (xmin..xmax, ymin..ymax) and mscale, which every map-to-pixel conversion uses. locationToScreen
 * then rotates each point about the view centre by the MapView's mapangle. drawMap paints the
 * shapes, and draw paints labels from a set of mShapesSort indices that computeLabelIds builds
 * greedily so that no two kept labels overlap.
 */
package com.jalbemex.frm.drawmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.filedown.DownUtil;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;
import com.jalbemex.frm.vmap.Coord;
import com.jalbemex.frm.vmap.Edge;
import com.jalbemex.frm.vmap.Envelope;
import com.jalbemex.frm.vmap.Layer;
import com.jalbemex.frm.vmap.Map;
import com.jalbemex.frm.vmap.Shape;

import java.util.HashSet;
import java.util.Iterator;

/** 绘制地图 */
public class DrawMap {
	/**
	 * Map units per screen pixel, equal to refscale × 1000. It stays 0 until the first updateView,
	 * so no conversion may run before that.
	 */
	private float mscale = 0;
	/**
	 * Holds the bearing in radians from loadMap or setAngle; rendering rotates by
	 * mMapView.mapangle, not by this field.
	 */
	private float angle;
	/**
	 * Indices into mShapesSort whose labels are drawn; null until draw or setDrawLabelsId fills
	 * it.
	 */
	private HashSet drawLabelsId;

	private AbstractPOI mSelectPoi;
	/**
	 * Scratch holder that drawShapes overwrites with each shape's style in turn.
	 */
	private DrawStyle mStyle;
	private MapView mMapView;

	private float mcenterX, mcenterY;
	private float mWidth, mHeight;
	private float mbuildwidth, mbuildheight;
	private String mbuildid;
	private String mfloor;
	private Layer mlayer;
	private Edge[] mEdges;
	private Shape[] mShapes;
	/**
	 * Holds the same Shape objects as mShapes, ordered by ascending mLevel. Label indices refer to
	 * this array, so it must not be replaced or reordered while drawLabelsId is in use.
	 */
	private Shape[] mShapesSort;
	/**
	 * Vertex table; each Shape.mPoints entry is an index into it.
	 */
	private Coord[] mCoords;
	/**
	 * Shared by polygon drawing and by label text measuring in sortShapes and computeLabelIds.
	 */
	private Paint mPaint = null;
	private Paint mLabelPaint = null;
	private int xmin = 0;
	private int ymin = 0;
	private int xmax = 0;
	private int ymax = 0;// 屏幕边界范围，可用xmax-xmin，ymax-ymin表示屏幕范围
	private Envelope mEnvelope = new Envelope();// 边界
	private float mDensity;
	private boolean upFlag = true;
	int radius = 0;
	/**
	 * Applied to every icon, background and text paint. setColor resets alpha, so alpha is set
	 * again after each colour change.
	 */
	private int alpha = 255;

	public DrawMap(MapView mapView) {
		mMapView = mapView;
		mPaint = new Paint();
		mPaint.setTextSize(Constants.TEXTPT);
		mPaint.setAntiAlias(true);
		mLabelPaint = new Paint();
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setFilterBitmap(true);
		mLabelPaint.setDither(true);
	}

	/**
	 * 地图X坐标转换为屏幕像素
	 */
	private int toScreenX(int screenX) {
		// Example: with xmin -6500 and mscale 20, map x 1500 gives (1500 + 6500) / 20 = 400 px.
		return (int) ((screenX - xmin) / mscale);
	}

	/**
	 * 地图坐标转换为旋转后的屏幕像素
	 */
	private Point locationToScreen(Location location) {
		float x = toScreenX((int) location.getX());
		float y = toScreenY((int) location.getY());
		// 2D rotation about the screen centre (mWidth/2, mHeight/2) by mapangle in radians; with
		// angle 0 the point is returned unchanged.
		float x_ = (float) ((x - mWidth / 2) * Math.cos(mMapView.mapangle) - (y - mHeight / 2)
				* Math.sin(mMapView.mapangle))
				+ mWidth / 2;
		float y_ = (float) ((x - mWidth / 2) * Math.sin(mMapView.mapangle) + (y - mHeight / 2)
				* Math.cos(mMapView.mapangle))
				+ mHeight / 2;
		return new Point(x_, y_);
	}

	/**
	 * 地图坐标转换为屏幕像素
	 */
	private Point coordToScreen(Coord mapcoord) {
		return locationToScreen(new Location(mapcoord.mX, mapcoord.mY));
	}

	/**
	 * 设置当前角度
	 */
	public void setAngle(float bearing) {
		angle = bearing;
	}

	/**
	 * 更新地图状态
	 */
	public void updateView(float x, float y, float refscale, int width, int height, AbstractPOI mSelectPoi) {
		setSelectPoi(mSelectPoi);
		// Map coordinates are kept as the input times 1000, so x = 1.5 is stored as centre 1500
		// and refscale 0.02 gives mscale 20. The bounds are only recomputed when centre, scale or
		// view size changes.
		if (this.mcenterX != (int) (x * 1000) || this.mcenterY != (int) (y * 1000) || mscale != refscale * 1000
				|| mWidth != width || mHeight != height) {
			this.mcenterX = (int) (x * 1000);
			this.mcenterY = (int) (y * 1000);
			mWidth = width;
			mHeight = height;
			// Half the window is size × refscale × 500 map units, which equals size × mscale / 2.
			// Example: width 800, refscale 0.02 and centre 1500 give xmin 1500 − 8000 = −6500 and
			// xmax 9500, so the window spans 800 px at 20 units each.
			xmin = (int) (mcenterX - (mWidth * refscale) * 500);
			ymin = (int) (mcenterY - (mHeight * refscale) * 500);
			xmax = (int) (mcenterX + (mWidth * refscale) * 500);
			ymax = (int) (mcenterY + (mHeight * refscale) * 500);
			// In either case mscale ends up as refscale × 1000 whenever the window is recomputed.
			if (mscale == 0 || mscale != refscale * 1000) {
				mscale = refscale * 1000;
			}
		}

	}

	/**
	 * 画地图
	 */
	public void drawMap(Canvas canvas) {
		// The Rect takes ymax as top and ymin as bottom. drawShapes passes left, right, bottom,
		// top to intersects, so intersects receives xmin, xmax, ymin, ymax in that order.
		drawShapes(canvas, new Rect(xmin, ymax, xmax, ymin));
	}

	/**
	 * 画标签
	 */
	public void draw(Canvas canvas, Context context, boolean isRecalc, MapView mapView) {
		if (getShapesSort() != null) {

			// Label placement is costly, so the last index set is reused unless the caller asks
			// for a recompute or no set exists yet.
			if (isRecalc || getDrawLabelsId() == null)
				setDrawLabelsId(computeLabelIds());
			drawLabels(canvas, context);
		}
	}

	/**
	 * 根据图形属性绘制图标和文字标签
	 */
	private void drawLabels(Canvas canvas, Context context) {
		Point point;
		Rect rect;
		Bitmap bitmap;
		Iterator iter = drawLabelsId.iterator();
		while (iter.hasNext()) {
			int i = (Integer) iter.next();
			// Style 13 shapes always get this named drawable, so they draw as icons even without a
			// name.
			if (getShapesSort()[i].mStyle == 13)
				getShapesSort()[i].iconid = ResourceUtil.getDrawableId(context, "xinglitiqu");
			if (getShapesSort()[i].mStyle != 13 && (getShapesSort()[i].mName == null || getShapesSort()[i].mName.length() == 0))
				continue;
			// A label is drawn only if its display centre lies strictly inside the current map
			// window; the test uses unrotated map coordinates.
			if (getShapesSort()[i].mDisplayCenter.mX < xmax && getShapesSort()[i].mDisplayCenter.mX > xmin
					&& getShapesSort()[i].mDisplayCenter.mY > ymin && getShapesSort()[i].mDisplayCenter.mY < ymax) {
				if (getShapesSort()[i].iconid != 0) {
					// 101 is the marker computeLabelIds sets for names found in LOGO_MAP. It is
					// replaced here by the real drawable id, so later frames take the plain icon
					// branch until the next recompute sets 101 again.
					if (getShapesSort()[i].iconid == 101) {
						try {
							// 通过mName为key查找对应的图标名，再通过ResourceUtil查找图片
							if (Constants.LOGO_MAP.containsKey(getShapesSort()[i].mName)) {
								getShapesSort()[i].iconid = ResourceUtil.getDrawableId(context,
										(String) Constants.LOGO_MAP.get(getShapesSort()[i].mName));
							}
							bitmap = Utils.loadBitmap(context, getShapesSort()[i].iconid);
							rect = new Rect();
							point = locationToScreen(new Location(getShapesSort()[i].mDisplayCenter.mX,
									getShapesSort()[i].mDisplayCenter.mY));
							// The bitmap is scaled into a box of mLabelDisplayWidth ×
							// mLabelDisplayHeight pixels, centred on the rotated display point.
							rect.left = (int) (point.getX() - getShapesSort()[i].mLabelDisplayWidth / 2);
							rect.top = (int) (point.getY() - getShapesSort()[i].mLabelDisplayHeight / 2);
							rect.right = (int) (point.getX() + getShapesSort()[i].mLabelDisplayWidth / 2);
							rect.bottom = (int) (point.getY() + getShapesSort()[i].mLabelDisplayHeight / 2);
							mLabelPaint.setAlpha(alpha);
							canvas.drawBitmap(bitmap, null, rect, mLabelPaint);
						} catch (Exception e) {
							// On failure the marker is cleared, so the text branch below draws the
							// name in the same pass instead.
							getShapesSort()[i].iconid = 0;
						}
					} else {
						bitmap = Utils.loadBitmap(context, getShapesSort()[i].iconid);
						rect = new Rect();
						point = locationToScreen(new Location(getShapesSort()[i].mDisplayCenter.mX,
								getShapesSort()[i].mDisplayCenter.mY));
						rect.left = (int) (point.getX() - getShapesSort()[i].mLabelDisplayWidth / 2);
						rect.top = (int) (point.getY() - getShapesSort()[i].mLabelDisplayHeight / 2);
						rect.right = (int) (point.getX() + getShapesSort()[i].mLabelDisplayWidth / 2);
						rect.bottom = (int) (point.getY() + getShapesSort()[i].mLabelDisplayHeight / 2);
						mLabelPaint.setAlpha(alpha);
						canvas.drawBitmap(bitmap, null, rect, mLabelPaint);
					}
				}
				// Text is drawn only for shapes without an icon; the shape of the selected POI
				// gets no text label.
				if ((getShapesSort()[i].iconid == 0 && (getSelectPoi() == null || getShapesSort()[i].mId != getSelectPoi()
						.getId()))) {
					mLabelPaint.setTextSize(Constants.TEXTPT);
					if (getShapesSort()[i].point) {
						int pointsize = 10;
						// dx in map units is (10 px + half the text width) × mscale, so the text
						// centre sits just beside the dot along the rotated x axis. It is
						// recomputed here because mapangle may have changed since computeLabelIds
						// ran. Example: text 60 px wide at mscale 20 gives (10 + 30) × 20 = 800
						// units.
						int dx = (int) (pointsize * mscale + mPaint.measureText(getShapesSort()[i].mName) / 2.0f * mscale);
						getShapesSort()[i].mDisplayCenter = new Coord((int) (getShapesSort()[i].mCenter.mX + Math.cos(-mMapView.mapangle)
								* dx), (int) (getShapesSort()[i].mCenter.mY + Math.sin(-mMapView.mapangle) * dx));
						bitmap = Utils.loadBitmap(context, ResourceUtil.getDrawableId(context, "point"));
						point = coordToScreen(getShapesSort()[i].mCenter);
						// The dot bitmap's top-left corner is offset by pointsize / (2 × density)
						// from the shape centre.
						int x = (int) (point.getX() - pointsize / (2.0f * getDensity()));
						int y = (int) (point.getY() - pointsize / (2.0f * getDensity()));
						mLabelPaint.setAlpha(alpha);
						canvas.drawBitmap(bitmap, x, y, mLabelPaint);
						mLabelPaint.setTextSize(Constants.TEXTPT);
					}
					point = locationToScreen(new Location(getShapesSort()[i].mDisplayCenter.mX, getShapesSort()[i].mDisplayCenter.mY));
					int x = (int) point.getX();
					float wy = Constants.TEXTPT;
					// Moves the baseline down by half the text size over density, so the text sits
					// roughly centred vertically on the display point.
					int y = (int) (point.getY() + wy / (2.0f * getDensity()));
					mLabelPaint.setColor(0xFF735A24);
					mLabelPaint.setAntiAlias(true);
					mLabelPaint.setTextAlign(Paint.Align.CENTER);
					Shape shape = getShapesSort()[i];

					// For style 11 the last three characters of the name are dropped before
					// measuring and drawing; a shorter name is drawn whole.
					if (shape.mStyle == 11 && shape.mName.length() >= 3) {
						Rect text_bounds = new Rect();
						mLabelPaint.getTextBounds(getShapesSort()[i].mName.substring(0, getShapesSort()[i].mName.length() - 3), 0,
								getShapesSort()[i].mName.length() - 3, text_bounds);
						Rect back_rect = new Rect();
						// The background box is 5 px wider than the text on each side and reaches
						// 2 px beyond the text top and baseline. It is filled with the same colour
						// as style 11 shapes.
						back_rect.left = x - text_bounds.width() / 2 - 5;
						back_rect.right = text_bounds.width() / 2 + x + 5;
						back_rect.top = y - text_bounds.height() - 2;
						back_rect.bottom = y + 2;
						Paint p = new Paint();
						p.setColor(0xFFFECF65);
						p.setAlpha(alpha);
						canvas.drawRect(back_rect, p);
						mLabelPaint.setAlpha(alpha);
						drawOutlinedText(canvas, getShapesSort()[i].mName.substring(0, getShapesSort()[i].mName.length() - 3), x, y,
								mLabelPaint, 0xFF735A24);
					} else {
						mLabelPaint.setAlpha(alpha);
						drawOutlinedText(canvas, getShapesSort()[i].mName, x, y, mLabelPaint, 0xFF735A24);
					}

				}
			}
		}

	}

	/**
	 * 地图Y坐标转换为屏幕像素
	 */
	private int toScreenY(int screenY) {
		return (int) ((screenY - ymin) / mscale);
	}

	/**
	 * 判断标签放在中心点还是右边，并去掉与已选标签重叠的标签
	 * 
	 * @return id列表
	 */
	public HashSet computeLabelIds() {
		// Greedy pass over mShapesSort in priority order: a label is kept only if it overlaps none
		// already kept, so shapes with lower mLevel win conflicts. The first shape with a centre
		// and a name is always kept; shapes with no centre or an empty name are never included.
		HashSet current = new HashSet();
		for (int i = 0; i < getShapesSort().length; i++) {

			if (getShapesSort()[i].mCenter == null || getShapesSort()[i].mName == null || getShapesSort()[i].mName.length() == 0)
				continue;
			mPaint.setTextSize(Constants.TEXTPT);
			if (Constants.LOGO_MAP.containsKey(getShapesSort()[i].mName)) {
				// Converts the shape extent to pixels. Example: a 2000 × 1200 unit shape at mscale
				// 20 is 100 × 60 px, and min × 1.3 = 78, so a 78 px square logo is used. At 1000 ×
				// 600 units the size is 39, which is not above 40, so iconid becomes 0 and the
				// name is drawn as text.
				float w = (getShapesSort()[i].maxx - getShapesSort()[i].minx) / mscale;
				float h = (getShapesSort()[i].maxy - getShapesSort()[i].miny) / mscale;
				int size = (int) (Math.min(w * 1.3f, h * 1.3f) / 1.0f);
				if (size > 120) {
					size = 120;
				}
				if (size > 40) {
					getShapesSort()[i].iconid = 101;
					getShapesSort()[i].mLabelDisplayWidth = size;
					getShapesSort()[i].mLabelDisplayHeight = getShapesSort()[i].mLabelDisplayWidth;
				} else
					getShapesSort()[i].iconid = 0;
			}

			getShapesSort()[i].point = false;
			// A text label that does not fit its shape is moved beside it as a dot plus text,
			// except for styles 11, 15 and 20 upward; all other labels are centred on the shape.
			// The point flag tells drawLabels which layout was chosen.
			if (getShapesSort()[i].iconid == 0 && getShapesSort()[i].labelExceedsShape(mscale) && getShapesSort()[i].mStyle != 11
					&& getShapesSort()[i].mStyle != 15 && getShapesSort()[i].mStyle < 20) {

				mPaint.setTextSize(Constants.TEXTPT);
				int pointsize = 10;
				int dx = (int) (pointsize * mscale + mPaint.measureText(getShapesSort()[i].mName) / 2.0f * mscale);
				getShapesSort()[i].mDisplayCenter = new Coord((int) (getShapesSort()[i].mCenter.mX + Math.cos(-mMapView.mapangle) * dx),
						(int) (getShapesSort()[i].mCenter.mY + Math.sin(-mMapView.mapangle) * dx));
				getShapesSort()[i].point = true;
			} else {
				getShapesSort()[i].mDisplayCenter = new Coord(getShapesSort()[i].mCenter);
			}

			if (current.size() != 0) {
				Iterator iter = current.iterator();
				boolean nearOthers = false;
				while (iter.hasNext()) {
					int k = (Integer) iter.next();
					// overlaps receives the current mscale and mapangle, so the result depends on
					// zoom and rotation, and the set must be recomputed when either changes.
					if (getShapesSort()[k].overlaps(getShapesSort()[i], mscale, mscale, mMapView.mapangle)) {
						nearOthers = true;
						break;
					}
				}
				if (!nearOthers) {
					current.add(i);
					continue;
				}
			} else {
				current.add(i);
			}
		}
		return current;
	}

	/**
	 * 画形状
	 */
	public void drawShapes(Canvas canvas, Rect visibleScreen) {
		if (canvas == null || getmShapes() == null)
			return;
		// Clears to opaque white before any shape is painted.
		canvas.drawColor(0xFFFFFFFF);
		mPaint.setAntiAlias(true);
		for (Shape shape : getmShapes()) {
			// 跳过不可见的图形，以及过小的5、6、7类图形（值机柜台和安全检查除外）
			if (!shape.intersects(visibleScreen.left, visibleScreen.right, visibleScreen.bottom, visibleScreen.top)
					|| ((shape.mName != null)
					&& (shape.mStyle == 5 || shape.mStyle == 6 || shape.mStyle == 7)
					&& ((shape.maxx - shape.minx) / mscale < 20.0f && (shape.maxy - shape.miny) / mscale < 20.0f)
					&& (shape.mName.length() <= 3 || (!(shape.mName.substring(shape.mName.length() - 4).equals("值机柜台") || shape.mName
							.substring(shape.mName.length() - 4).equals("安全检查"))))))
				continue;
			Path path = new Path();
			Point p0;
			// The path starts at the first vertex, then visits every index in mPoints, the first
			// one included, before close(). mPoints must be non-empty.
			p0 = coordToScreen(getCoords()[shape.mPoints[0]]);
			path.moveTo(p0.getX(), p0.getY());
			for (int point : shape.mPoints) {
				Point tempP;
				Coord coord = mCoords[point];
				tempP = coordToScreen(coord);
				path.lineTo(tempP.getX(), tempP.getY());
			}
			path.close();

			mStyle = shape.mDrawStyle;
			// In DrawStyle, -1 means no fill or no border, so a style with both set to -1 paints
			// nothing.
			if (mStyle.getColorfill() != -1) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(mStyle.getColorfill());
				// The selected POI's shape gets a highlight fill in place of its style colour; its
				// border is unchanged.
				if (getSelectPoi() != null && shape.mId == getSelectPoi().getId()) {
					mPaint.setColor(0xFFFFB185);
				}
				canvas.drawPath(path, mPaint);
			}
			if (mStyle.getColorborder() != -1) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(mStyle.getColorborder());
				mPaint.setStrokeWidth(mStyle.getWidthborder());
				canvas.drawPath(path, mPaint);
			}

		}
	}

	/**
	 * 画带描边的文字
	 */
	public void drawOutlinedText(Canvas canvas, String text, int x, int y, Paint paint, int fillColor) {
		// Eight copies offset by one pixel in every direction form a near-white halo, then the
		// fill colour is drawn on top at the exact position.
		paint.setColor(0xFFFFFFFE);
		paint.setAlpha(alpha);
		canvas.drawText(text, x - 1, y, paint);
		canvas.drawText(text, x + 1, y, paint);
		canvas.drawText(text, x - 1, y - 1, paint);
		canvas.drawText(text, x + 1, y + 1, paint);
		canvas.drawText(text, x, y + 1, paint);
		canvas.drawText(text, x + 1, y - 1, paint);
		canvas.drawText(text, x, y - 1, paint);
		canvas.drawText(text, x - 1, y + 1, paint);
		paint.setColor(fillColor);
		paint.setAlpha(alpha);
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 设置POI信息
	 */
	public void setSelectPoi(AbstractPOI mSelectPoi) {
		this.mSelectPoi = mSelectPoi;
	}

	/**
	 * 设置vmap矢量图层数据
	 */
	public void setMlayer(Layer mlayer) {
		this.mlayer = mlayer;
	}

	/**
	 * 加载地图
	 */
	public void loadMap(String ff, String buildID, String floorStr) {
		Map map;
		map = new Map();
		try {
			// Loading is skipped while the download has not succeeded or the map file can't be
			// read; the build id and floor are then not recorded.
			if (!DownUtil.downloadSucceeded)
				return;
			if (map.load(ff, buildID, floorStr) != 0)
				return;
			// Width and height are derived from the envelope exactly as shown; these setters only
			// store the values.
			setBuildWidth((float) (map.getEnvelope().maxX + map.getEnvelope().minX));
			setBuildHeight(0 - map.getEnvelope().maxY - map.getEnvelope().minY);
			mEnvelope = map.getEnvelope();
			setMlayer(map.getLayer());
			setEdges(getMlayer().edges);
			setCoords(getMlayer().coords);
			// sortShapes also assigns mShapesSort as a side effect. The first call's array
			// therefore ends up in mShapes, and the second call creates a new array that leaves
			// the level-sorted order in mShapesSort. Both arrays hold the same Shape objects.
			// Swapping these two lines would leave mShapesSort sorted by style.
			setShapes(sortShapes(getMlayer().shapes, 1));
			setShapesSort(sortShapes(getMlayer().shapes, 2));
			// The map angle is read in degrees and stored in radians.
			setAngle((float) Math.toRadians(map.getMapAngle()));
		} catch (Exception e) {
			// An exception keeps any assignments already made, and the build id and floor below
			// are still recorded.
			e.printStackTrace();
		}
		mbuildid = buildID;
		mfloor = floorStr;
	}

	public void setDrawLabelsId(HashSet drawLabelsId) {
		this.drawLabelsId = drawLabelsId;
	}

	/**
	 * 设置坐标
	 */
	public void setCoords(Coord[] mCoords) {
		this.mCoords = mCoords;
	}

	/**
	 * 设置边缘
	 */
	public void setEdges(Edge[] mEdges) {
		this.mEdges = mEdges;
	}

	/**
	 * 设置排序后的形状
	 */
	public void setShapesSort(Shape[] mShapes) {
		this.mShapesSort = mShapes;
	}

	/**
	 * 排列形状
	 * 
	 * @param type 1按样式排序，2按优先级排序
	 */
	public Shape[] sortShapes(Shape[] shapes, int type) {

		// Every shape's mName must be non-null, since its length is read without a check. The
		// mLevel rules run in order, and later ones override earlier ones. Icon shapes start at 2,
		// and names in LOGO_MAP end at -1 even if a suffix rule set Integer.MAX_VALUE. The four
		// exact names at the end get -2, so they sort first.
		Shape temp;
		setShapesSort(new Shape[shapes.length]);

		for (int i = 0; i < shapes.length; i++) {
			getShapesSort()[i] = shapes[i];
			getShapesSort()[i].setMapView(mMapView);
			if (getShapesSort()[i].iconid != 0)
				getShapesSort()[i].mLevel = 2;
			if (getShapesSort()[i].mName.length() > 2
					&& getShapesSort()[i].mName.substring(shapes[i].mName.length() - 3).toString().equalsIgnoreCase("出入口")) {
				getShapesSort()[i].mLevel = -1;
			}
			if (getShapesSort()[i].mName.length() > 2
					&& getShapesSort()[i].mName.substring(shapes[i].mName.length() - 3).toString().equalsIgnoreCase("登机口")) {
				getShapesSort()[i].mLevel = 1;
			}
			if (getShapesSort()[i].mName.equalsIgnoreCase("安全检查") || getShapesSort()[i].mName.equalsIgnoreCase("国内出发安全检查")
					|| getShapesSort()[i].mName.equalsIgnoreCase("国外出发安全检查"))
				getShapesSort()[i].mLevel = -1;
			if (getShapesSort()[i].mName.length() > 3
					&& getShapesSort()[i].mName.substring(shapes[i].mName.length() - 4).toString().equalsIgnoreCase("值机柜台"))
				getShapesSort()[i].mLevel = 1;

			if (getShapesSort()[i].mName.length() > 2
					&& getShapesSort()[i].mName.substring(shapes[i].mName.length() - 3).toString().equalsIgnoreCase("显示屏"))
				getShapesSort()[i].mLevel = Integer.MAX_VALUE;
			if (getShapesSort()[i].mName.equalsIgnoreCase("休息区") || getShapesSort()[i].mName.equalsIgnoreCase("电话机"))
				getShapesSort()[i].mLevel = Integer.MAX_VALUE;
			if (Constants.LOGO_MAP.containsKey(getShapesSort()[i].mName)) {
				getShapesSort()[i].mLevel = -1;
			}
			if (getShapesSort()[i].mName.equals("A值机柜台") || getShapesSort()[i].mName.equals("D值机柜台")
					|| getShapesSort()[i].mName.equals("1号出入口") || getShapesSort()[i].mName.equals("4号出入口"))
				getShapesSort()[i].mLevel = -2;

			// Label size is measured with mPaint at the text size set in the constructor.
			getShapesSort()[i].measureLabel(mPaint);
		}

		// Bubble sort in ascending order. It swaps only on strictly greater keys, so equal keys
		// keep their input order. Any type other than 1 or 2 returns the shapes in input order.
		for (int i = 0; i < getShapesSort().length - 1; i++) {
			for (int j = 0; j < getShapesSort().length - 1 - i; j++) {
				if (type == 1) {
					if (getShapesSort()[j].mStyle > getShapesSort()[j + 1].mStyle) {
						temp = getShapesSort()[j];
						getShapesSort()[j] = getShapesSort()[j + 1];
						getShapesSort()[j + 1] = temp;
					}
				} else if (type == 2) {
					if (getShapesSort()[j].mLevel > getShapesSort()[j + 1].mLevel) {
						temp = getShapesSort()[j];
						getShapesSort()[j] = getShapesSort()[j + 1];
						getShapesSort()[j + 1] = temp;
					}
				}
			}

		}
		return getShapesSort();
	}

	/**
	 * 设置楼宇宽度
	 */
	public void setBuildWidth(float mbuildwidth) {
		this.mbuildwidth = mbuildwidth;
	}

	/**
	 * 设置形状
	 */
	public void setShapes(Shape[] mShapes) {
		this.mShapes = mShapes;
	}

	/**
	 * 获得排序后的图形
	 */
	public Shape[] getShapesSort() {
		return mShapesSort;
	}

	/**
	 * 获得楼宇宽度
	 */
	public float getBuildWidth() {
		return mbuildwidth;
	}

	/**
	 * 设置屏幕密度
	 */
	public void setDensity(float density) {
		mDensity = density;
	}

	/**
	 * 获得屏幕密度
	 */
	public float getDensity() {
		return mDensity;
	}

	/**
	 * 设置楼宇高度
	 */
	public void setBuildHeight(float buildheight) {
		this.mbuildheight = buildheight;
	}

	/**
	 * 获取楼宇高度
	 */
	public float getBuildHeight() {
		return mbuildheight;
	}

	/**
	 * 获得已选择POI
	 */
	public AbstractPOI getSelectPoi() {
		return mSelectPoi;
	}

	/**
	 * 获取坐标
	 */
	public Coord[] getCoords() {
		return mCoords;
	}

	/**
	 * 获取当前旋转角度
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * 获取图层信息
	 */
	public Layer getMlayer() {
		return mlayer;
	}

	/**
	 * 获取图形数组
	 */
	public Shape[] getmShapes() {
		return mShapes;
	}

	/**
	 * 获取绘制文字时的编号
	 */
	public HashSet getDrawLabelsId() {
		return drawLabelsId;
	}

}
