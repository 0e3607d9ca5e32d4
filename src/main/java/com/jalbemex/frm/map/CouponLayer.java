/*
 * Draws coupon icons on the map for points on the current floor and lets a tap on an icon select
 * that coupon. setCoupons stores the list, copies each matching shape's center into the coupon's
 * coordinates and refreshes the map. onDraw then draws an icon chosen by type just above each
 * coupon's screen position. onTap turns a DOWN-to-UP sequence into a tap, hit-tests the icons,
 * pans the map so the label area fits, and hands the coupon to the tap-POI layer and the listener.
 * Both drawing and tapping are cut back as the map scale value grows.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalbemex.frm.data.AbstractPOI;
import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.POI;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.DeviceInfo;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;

/**
 * 优惠券
 */
public class CouponLayer extends BaseMapLayer {

    private MapView mMapView;
    private Paint mPaint;
    /**
     * Raw list of coupons, read as POI in onDraw and setCoupons and as AbstractPOI in onTap;
     * setCoupons keeps the caller's reference, so getCoupons and clearLayer act on that same list.
     */
    private ArrayList mCoupons;
    /**
     * Tap tracking that persists across onTap calls: istap, motionx, motiony and moveNo are reset
     * on ACTION_DOWN and checked on ACTION_UP.
     */
    private boolean istap = false;
    private Bitmap mPin;
    private AbstractPOI mCoupon;
    private float motionx, motiony;
    private int moveNo;
    private OnCouponSelectedListener mOnCouponSelectedListener;

    public CouponLayer(MapView mapView) {
        initLayer(mapView);
    }

    /**
     * Places an ICON_WIDTH by ICON_HEIGHT box with its bottom center on the coupon's screen point,
     * so the icon stands above the spot; with a 40x50 icon at point (200,300) it gives left 180,
     * top 250, right 220, bottom 300.
     */
    private void computeIconRect(AbstractPOI coupon, Rect bubble) {
        Location location = new Location(coupon.getX(), coupon.getY());
        Point point = mMapView.fromLocation(location);
        int width = Constants.ICON_WIDTH;
        int height = Constants.ICON_HEIGHT;
        bubble.left = (int) (point.getX() - width / 2);
        bubble.top = (int) (point.getY() - height);
        bubble.right = (int) (point.getX() + width / 2);
        bubble.bottom = (int) (point.getY());
    }

    /**
     * Builds the label box: text width plus 70 times the device factor, padded 32 px on each side,
     * 60 times the factor tall, ending 74 px above the point. For example, text 100 wide, factor 1
     * and point (200,300) give left 83, right 317, top 166, bottom 226. A null name leaves the
     * rect untouched.
     */
    private void computeLabelRect(AbstractPOI coupon, Rect bubble) {
        Rect textRect = new Rect();
        if (coupon.getName() != null) {
            mPaint.getTextBounds(coupon.getName(), 0,
                    coupon.getName().length(), textRect);
        } else {
            return;
        }
        Location location = new Location(coupon.getX(), coupon.getY());
        int width = (int) (textRect.width() + 70 * DeviceInfo.getInstance()
                .getDirection());
        int height = (int) (60 * DeviceInfo.getInstance()
                .getDirection());
        Point point = mMapView.fromLocation(location);
        bubble.left = (int) (point.getX() - width / 2) - 32;
        bubble.right = (int) (point.getX() + width / 2) + 32;
        bubble.top = (int) (point.getY() - height - 74 * 1);
        bubble.bottom = (int) (point.getY() - 74 * 1);
    }
    
    /**
     * A null coupon means deselection; with no listener registered nothing happens.
     */
    public void selectCoupon(AbstractPOI coupon) {
        if (mOnCouponSelectedListener != null) {
            mOnCouponSelectedListener.onCouponSelected(coupon);
        }
    }
    
    /**
     * Empties the shared list in place rather than dropping it, then reports deselection.
     */
    public void clearLayer() {
        if (mCoupons != null) {
            mCoupons.clear();
        }
        selectCoupon(null);
    }
    
    public void destroyLayer() {
    }

    public ArrayList getCoupons() {
        return mCoupons;
    }
    
    public boolean hasData() {
        return mCoupons != null && mCoupons.size() != 0;
    }

    /**
     * The pin bitmap is decoded once here, while the type icons are decoded during each draw.
     */
    public void initLayer(MapView mapView) {
        mMapView = mapView;
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(140, 97, 63));
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        mPin = Utils.decodeBitmap(mMapView.getContext(), ResourceUtil.getDrawableId(mapView.getContext(), "da_marker_red"));
    }

    public void onDraw(Canvas canvas) {
        if (mCoupons == null) {
            return;
        }

        int size = mCoupons.size();
        for (int i = 0; i < size; i++) {
            POI coupon = (POI) mCoupons.get(i);
            // Coupons on other floors are skipped; the configured floor must be non-null, since
            // equals is called on it.
            if (!mMapView.mConfig.getFloor().equals(coupon.getFloor())) {
                continue;
            }

            // 比例尺小于一定程度,且没有选中的店铺,则不画
            if (mMapView.getScale() > 850.0F) {
                // Together these two checks mean that, above scale 850, only the coupon that is
                // the tap-POI layer's visible current POI is drawn, matched by reference identity.
                if (mMapView.getTapPOILayer().isPOIHidden() || mMapView.getTapPOILayer().getPOI() == null) {
                    continue;
                }

                if (!mMapView.getTapPOILayer().isPOIHidden() && mMapView.getTapPOILayer().getPOI() != null
                        && mMapView.getTapPOILayer().getPOI() != coupon) {
                    continue;
                }
            }

            Location location = new Location(((POI) mCoupons.get(i)).getX(),
                    ((POI) mCoupons.get(i)).getY());

            // Coordinates of exactly (0,0) are treated as unplaced, and the coupon is skipped.
            if (location.getX() == 0 && location.getY() == 0) {
                continue;
            }

            Rect icon = new Rect();
            computeIconRect(coupon, icon);
            Bitmap bitmap = null;

            // Types 0, 1 and 2 each map to their own drawable, decoded again for every coupon on
            // every draw pass.
            switch (coupon.getType()) {
                case 0:
                    bitmap = Utils.decodeBitmap(mMapView.getContext(), ResourceUtil.getDrawableId(mMapView.getContext(), "tuan"));
                    break;
                case 1:
                    bitmap = Utils.decodeBitmap(mMapView.getContext(), ResourceUtil.getDrawableId(mMapView.getContext(), "xin"));
                    break;
                case 2:
                    bitmap = Utils.decodeBitmap(mMapView.getContext(), ResourceUtil.getDrawableId(mMapView.getContext(), "hui"));
                    break;

                default:
                    break;
            }

            // A null source rect scales the whole bitmap into the icon box.
            canvas.drawBitmap(bitmap, null, icon, mPaint);
        }

        // The pin is drawn after the loop, so it lies over any type icon at the same spot.
        if (mCoupon != null && mMapView.mConfig.getFloor().equals(mCoupon.getFloor())) {
            Rect icon = new Rect();
            computeIconRect(mCoupon, icon);
            canvas.drawBitmap(mPin, null, icon, null);
        }
    }

    /**
     * Must be fed every event of a gesture in order, because the tap state is set on DOWN and
     * judged on UP; only a qualifying UP can return true.
     */
    public boolean onTap(MotionEvent e) {
        Point point = new Point(e.getX(), e.getY());
        if (mCoupons == null || mCoupons.size() == 0) {
            selectCoupon(null);
            return false;
        }
        // 优惠卷
        if (mMapView.getScale() > 550) {
            // Above scale 550 taps are refused and the selection cleared. This limit is lower than
            // the 850 used by onDraw, so between the two values icons are drawn but cannot be
            // tapped.
            selectCoupon(null);
            return false;
        }

        // Masking strips the pointer-index bits, so multi-touch variants of an action compare
        // equal to the base constant.
        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            istap = true;
            motionx = e.getX();
            motiony = e.getY();
            moveNo = 0;
        }

        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger going down turns the gesture into a non-tap.
            istap = false;
        }

        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            moveNo++;
        }

        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (!istap) {
                return false;
            }

            // The finger may drift at most 15 px on each axis. DOWN at (100,100) and UP at
            // (110,120) gives dy 20, so the gesture is rejected.
            if (Math.abs(motionx - e.getX()) > 15 ||
                    Math.abs(motiony - e.getY()) > 15) {
                return false;
            }

            // More than 20 MOVE events also disqualifies the gesture, even if the finger ends near
            // where it started.
            if (moveNo > 20) {
                return false;
            }
        } else {
            // Every action other than UP exits here, so the hit test below runs only on a
            // qualifying release.
            return false;
        }

        int size = mCoupons.size();
        for (int i = 0; i < size; i++) {
            // Icons are tested in list order, so when icons overlap the first one listed wins.
            AbstractPOI coupon = (AbstractPOI) mCoupons.get(i);
            if (!coupon.getFloor().equals(mMapView.mConfig.getFloor())) {
                continue;
            }

            Rect bubble = new Rect();
            computeIconRect(coupon, bubble);
            if (bubble.contains((int) point.getX(), (int) point.getY())) {
                Rect label = new Rect();
                computeLabelRect(coupon, label);
                // Pans the map by however far the label overflows the top and/or a side. For
                // example, top -20 with both sides inside gives moveMap(0,-20). A label left all
                // zeros by a null name triggers no pan.
                if (label.top < 0) {
                    if (label.left > 0 && label.right < mMapView.getMapWidth()) {
                        mMapView.moveMap(0, (label.top));
                    }

                    if (label.left < 0) {
                        mMapView.moveMap((label.left), (label.top));
                    }

                    if (label.right > mMapView.getMapWidth()) {
                        mMapView.moveMap((label.right - mMapView.getMapWidth()),
                                (label.top));
                    }
                } else {
                	if (label.left < 0) {
                        mMapView.moveMap(label.left, 0);
                    }
                	
                	if (label.right > mMapView.getMapWidth()) {
                		mMapView.moveMap(label.right - mMapView.getMapWidth(), 0);
                    }
                }
                
                // The tapped coupon becomes the tap-POI layer's visible POI, which is what lets
                // onDraw keep showing it at large scale.
                mMapView.getTapPOILayer().setPOIHidden(false);
                mMapView.getTapPOILayer().setPOI(coupon);
                selectCoupon(coupon);
                return true;
            }

        }

        // A tap that misses every icon clears the selection both in the listener and in the
        // tap-POI layer.
        selectCoupon(null);
        mMapView.getTapPOILayer().setPOI(null);
        return false;
    }

    /**
     * Stores the list by reference; a null list throws at size(). Each coupon on the current floor
     * takes its coordinates from the shape with the same id, divided by 1000, so a center mX of
     * 125000 becomes x 125.0. That shape's mLevel is set to -1 and the coupon's done flag is
     * cleared. Coupons on other floors keep their coordinates.
     */
    public void setCoupons(ArrayList coupons) {
        mCoupons = coupons;

        int size = mCoupons.size();
        for (int i = 0; i < size; i++) {
            if (!mMapView.mConfig.getFloor().equals(
                    ((POI) mCoupons.get(i)).getFloor())) {
                continue;
            }

            for (int j = 0; j < mMapView.mConfig.getDrawMap().getmShapes().length; j++) {
                if (mMapView.mConfig.getDrawMap().getmShapes()[j].mId == ((POI) mCoupons.get(i))
                		.getmId()) {
                    mMapView.mConfig.getDrawMap().getmShapes()[j]
                            .mLevel = -1;
                    ((POI) mCoupons.get(i)).setX(mMapView.mConfig.getDrawMap().getmShapes()[j]
                            .mCenter.mX / 1000.0F);
                    ((POI) mCoupons.get(i)).setY(mMapView.mConfig.getDrawMap().getmShapes()[j]
                            .mCenter.mY / 1000.0F);

                    ((POI) mCoupons.get(i)).setDone(false);
                    // Only the first shape with a matching id is used.
                    break;
                }
            }
        }

        mMapView.refreshMap();
    }
    
    /**
     * Only one listener is held; setting another replaces it, and null removes it.
     */
    public void setOnCouponSelectedListener(OnCouponSelectedListener onCouponSelectedListener) {
        mOnCouponSelectedListener = onCouponSelectedListener;
    }

    /**
     * 优惠券选中事件
     */
    public interface OnCouponSelectedListener {
        void onCouponSelected(AbstractPOI coupon);
    }

}
