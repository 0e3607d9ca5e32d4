/*
 * Composes the whole map frame onto a SurfaceHolder and owns the list of overlay layers. Layers
 * are registered with addLayer, one per class, and found by type through the getters, while
 * clearLayer, destroyLayer and hasData fan out to every registered layer. onDraw either redraws
 * everything (base map, labels, overlays, logo, then the location layer on top) or, when misdirty
 * is set, repaints only the dirty rect from a cached, tinted bitmap and draws the location layer
 * over it. Each full redraw sets getBitmap, so the next partial redraw rebuilds that cache first.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.utils.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;

public class MapLayer extends BaseMapLayer {
	private Bitmap mBitmap;
	private Paint mBitmapPaint;
	ArrayList mMapLayers;
	private SurfaceHolder mSurfaceHolder;
	private MapView mMapView;
	/**
	 * Region repainted when misdirty is true; it also serves as both the source and destination
	 * rect when copying from the cache.
	 */
	protected Rect dirty;
	protected boolean misdirty;
	public boolean mGetlabels;
	/**
	 * True when mBitmap must be rebuilt before the next partial redraw.
	 */
	private boolean getBitmap;
	/**
	 * Selects the logo corner in drawLogo: 0 top-right, 1 top-left, 2 bottom-right, 3 bottom-left;
	 * any other value leaves the rect empty.
	 */
	protected int mLogoPosition;

	public MapLayer(MapView mapview) {
		dirty = new Rect();
		misdirty = false;
		mGetlabels = true;
		getBitmap = true;
		mLogoPosition = 0;
		initLayer(mapview);
	}

	/**
	 * Draws only the first LocationLayer found; onDraw calls this last, so the position icon lies
	 * above all other content.
	 */
	private void drawLocationLayer(Canvas canvas) {
		for (int i = 0; i < mMapLayers.size(); i++) {
			BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(i);
			if (baselayer instanceof LocationLayer) {
				baselayer.onDraw(canvas);
				break;
			}
		}

	}

	private void drawLogo(Canvas canvas) {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(XunluMap.getContext().getAssets().open(
					"logo.png"));
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			bitmap = null;
		}
		Rect rect = new Rect();
		switch (mLogoPosition) {
		default:
			break;

		case 0:
			rect.left = mMapView.getMapWidth() - 124;
			rect.top = 0;
			rect.right = mMapView.getMapWidth();
			rect.bottom = 24;
			break;

		case 2:
			DeviceInfo.getInstance();
			rect.left = mMapView.getMapWidth() - 124;
			// The bottom-right box is lifted by DeviceInfo.getDirection() times 5px: with a value
			// of 4, the 24px-high box ends 20px above the bottom edge.
			rect.top = (int) ((float) (mMapView.getMapHeight() - 24) - DeviceInfo
					.getDirection() * 5F);
			rect.right = mMapView.getMapWidth();
			rect.bottom = (int) ((float) mMapView.getMapHeight() - DeviceInfo
					.getDirection() * 5F);
			break;

		case 3:
			rect.left = 0;
			rect.top = mMapView.getMapHeight() - 24;
			rect.right = 124;
			rect.bottom = mMapView.getMapHeight();
			break;

		case 1:
			rect.left = 0;
			rect.top = 0;
			rect.right = 124;
			rect.bottom = 24;
			break;
		}
		Paint paint = new Paint();
		// Alpha 180 of 255 draws the logo partly transparent, scaled into the 124x24 rect.
		paint.setAlpha(180);
		canvas.drawBitmap(bitmap, null, rect, paint);
	}

	/**
	 * Draws layers in insertion order, so later-added layers paint over earlier ones; the location
	 * layer is left for drawLocationLayer.
	 */
	private void drawOtherLayers(Canvas canvas) {
		int i = mMapLayers.size();
		for (int j = 0; j < i; j++) {
			BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
			if (!(baselayer instanceof LocationLayer))
				baselayer.onDraw(canvas);
		}

	}

	public void removeAllLayers() {
		if (mMapLayers != null)
			mMapLayers.clear();
	}

	public void setSurfaceHolder(SurfaceHolder surfaceholder) {
		mSurfaceHolder = surfaceholder;
	}

	/**
	 * Compares simple class names, so a layer whose class is already registered is silently
	 * dropped, even if it is a different instance.
	 */
	public void addLayer(BaseMapLayer baselayer) {
		int i = mMapLayers.size();
		for (int j = 0; j < i; j++)
			if (baselayer.getClass().getSimpleName().equals(
					((BaseMapLayer) mMapLayers.get(j)).getClass()
							.getSimpleName()))
				return;

		mMapLayers.add(baselayer);
	}

	/**
	 * Like the other typed getters, returns the first layer of the requested type, or null when
	 * the list is null, empty or has no match.
	 */
	public TapPOILayer getTapPOILayer() {
		if (mMapLayers != null && mMapLayers.size() != 0) {
			int i = mMapLayers.size();
			for (int j = 0; j < i; j++) {
				BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
				if (baselayer instanceof TapPOILayer)
					return (TapPOILayer) baselayer;
			}

			return null;
		} else {
			return null;
		}
	}

	public RouteLayer getRouteLayer() {
		if (mMapLayers != null && mMapLayers.size() != 0) {
			int i = mMapLayers.size();
			for (int j = 0; j < i; j++) {
				BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
				if (baselayer instanceof RouteLayer)
					return (RouteLayer) baselayer;
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Clears the selected POI in both the draw map and the view, lets each layer clear itself,
	 * then requests a repaint; this requires a draw map to exist.
	 */
	public void clearLayer() {
		mMapView.mConfig.getDrawMap().setSelectPoi((AbstractPOI) null);
		mMapView.selectPoi = null;
		int i = mMapLayers.size();
		for (int j = 0; j < i; j++) {
			BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
			baselayer.clearLayer();
		}

		mMapView.refreshMap();
	}

	public CouponLayer getCouponLayer() {
		if (mMapLayers != null && mMapLayers.size() != 0) {
			int i = mMapLayers.size();
			for (int j = 0; j < i; j++) {
				BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
				if (baselayer instanceof CouponLayer)
					return (CouponLayer) baselayer;
			}

			return null;
		} else {
			return null;
		}
	}

	public void destroyLayer() {
		int i = mMapLayers.size();
		for (int j = 0; j < i; j++) {
			BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
			baselayer.destroyLayer();
		}

	}

	public LocationLayer getLocationLayer() {
		if (mMapLayers != null && mMapLayers.size() != 0) {
			int i = mMapLayers.size();
			for (int j = 0; j < i; j++) {
				BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
				if (baselayer instanceof LocationLayer)
					return (LocationLayer) baselayer;
			}

			return null;
		} else {
			return null;
		}
	}

	public ParkLayer getParkLayer() {
		if (mMapLayers != null && mMapLayers.size() != 0) {
			int i = mMapLayers.size();
			for (int j = 0; j < i; j++) {
				BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
				if (baselayer instanceof ParkLayer)
					return (ParkLayer) baselayer;
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Returns true as soon as any registered layer reports data.
	 */
	public boolean hasData() {
		int i = mMapLayers.size();
		for (int j = 0; j < i; j++) {
			BaseMapLayer baselayer = (BaseMapLayer) mMapLayers.get(j);
			if (baselayer.hasData())
				return true;
		}

		return false;
	}

	public void initLayer(MapView mapview) {
		mMapView = mapview;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mMapLayers = new ArrayList();
		mLogoPosition = 0;
		// Turns the larger config-to-view size ratio into the scale unit that onDraw converts back
		// with scale*0.0254/96. A ratio of 2 gives 2/0.0254*96 ≈ 7559, and onDraw then passes 2 to
		// updateView.
		mMapView.setDefaultScale(Math.max(mMapView.mConfig
				.getMapHeight()
				/ mMapView.getMapHeight(), mMapView.mConfig.getMapWidth()
				/ mMapView.getMapWidth()) / 0.0254F * 96.0F);
		mMapView.setMapTapListener(new MapTapListener(this));
	}

	public void onDraw(Canvas canvas) {
		Canvas canvas1 = null;
		// A full redraw locks the whole surface; a partial one locks only dirty, so pixels outside
		// it are kept.
		if (!misdirty)
			canvas1 = mSurfaceHolder.lockCanvas(null);
		else
			canvas1 = mSurfaceHolder.lockCanvas(dirty);
		// lockCanvas returns null when the surface is unavailable, in which case nothing is drawn
		// or posted.
		if (canvas1 == null)
			return;
		// -1 is opaque white (0xFFFFFFFF), which clears the locked area first.
		canvas1.drawColor(-1);
		if (mMapView.mConfig.getDrawMap() != null) {
			float f = mMapView.getCenter().getX();
			float f1 = mMapView.getCenter().getY();
			if (!misdirty) {
				try {
					// Marks the cache stale so the next partial redraw reflects this frame's view.
					getBitmap = true;
					// Gives the draw map the centre, units per pixel derived from the scale, the
					// view size and the selected POI, so it can lay out before drawing.
					mMapView.mConfig.getDrawMap().updateView(f, f1,
							0.0254F * mMapView.getScale() / 96.0F,
							mMapView.getWidth(), mMapView.getHeight(),
							mMapView.selectPoi);
					mMapView.mConfig.getDrawMap().drawMap(canvas1);
					mMapView.mConfig.getDrawMap().draw(canvas1,
							mMapView.getContext(), mGetlabels, mMapView);
					drawOtherLayers(canvas1);
					drawLogo(canvas1);
					drawLocationLayer(canvas1);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				// Partial redraw: render the map once into a cached bitmap, then tint it
				if (getBitmap) {
					// The old cache is recycled before the new allocation so its pixel memory is
					// released promptly.
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = Bitmap.createBitmap(canvas1.getWidth(), canvas1
							.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
					Canvas canvas2 = new Canvas(mBitmap);
					mMapView.mConfig.getDrawMap().drawMap(canvas2);
					mMapView.mConfig.getDrawMap().draw(canvas2,
							mMapView.getContext(), mGetlabels, mMapView);
					drawOtherLayers(canvas2);
					drawLogo(canvas2);
					canvas2.save(Canvas.ALL_SAVE_FLAG);
					canvas2.restore();
					getBitmap = false;
				}
				if (mBitmap != null) {
					ColorMatrix colormatrix = new ColorMatrix();
					// Each row of the 4x5 matrix builds one channel: red gains 7 and green gains 3
					// (out of 255), while blue and alpha pass through unchanged.
					colormatrix.set(new float[] { 1.0F, 0.0F, 0.0F, 0.0F, 7F,
							0.0F, 1.0F, 0.0F, 0.0F, 3F, 0.0F, 0.0F, 1.0F, 0.0F,
							0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
					mBitmapPaint.setColorFilter(new ColorMatrixColorFilter(
							colormatrix));
					// Using the same rect as source and destination copies only the dirty area
					// from the cache, at the same position.
					canvas1.drawBitmap(mBitmap, dirty, dirty, mBitmapPaint);
				}
				// The location layer is never drawn into the cache, so it is drawn fresh on every
				// partial redraw.
				drawLocationLayer(canvas1);
			}

		}
		// Posts the frame; both paths reach this after a successful lock.
		mSurfaceHolder.unlockCanvasAndPost(canvas1);
	}

	public boolean onTap(MotionEvent motionevent) {
		return false;
	}

}
