/*
 * Draws a marker for each friend located in the current building and floor. For one selected
 * friend it also draws a popup bubble holding the name, a menu icon on the left and a navigate
 * icon on the right, with divider lines between them. The layout helpers derive the marker box
 * from the map point and the icon boxes from the bubble box, so drawing and hit-testing share the
 * same geometry. onTap acts only on ACTION_UP: a marker hit toggles selectedIndex and refreshes
 * the map, and a hit on the selected bubble's menu icon calls the menu listener. The raw
 * friendLocations list is read by both onDraw and onTap, and selectedIndex indexes into it.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.DeviceInfo;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;

/**
 * 好友位置图层
 */
public class FriendLocationLayer extends BaseMapLayer {
	
	private MapView mapView;
	private Bitmap markerBitmap;
	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Raw list of FriendLocation items; selectedIndex refers to a position in it.
	 */
	private ArrayList friendLocations;
	private NinePatchDrawable popupBackground;
	/**
	 * -1 means no friend is selected; any other value is an index into friendLocations.
	 */
	private int selectedIndex;
	private Bitmap navigateBitmap;
	private Bitmap menuBitmap;
	private OnFriendMenuSelectedListener menuListener;
	private OnFriendNavigateSelectedListener navigateListener;

	public FriendLocationLayer(MapView mv) {
		initLayer(mv);
	}
	
	/**
	 * Right-aligns the navigate icon 10 dp inside the bubble and centers it vertically in the
	 * bubble height minus 20 px. Bubble top 100, height 80 and icon height 30 give top 115.
	 */
	private void computeNavigateRect(Rect bubble, Rect icon) {
		icon.left = bubble.right - Utils.dpToPx(mapView.getContext(), 10) - navigateBitmap.getWidth();
		icon.right = icon.left + navigateBitmap.getWidth();
		icon.top = bubble.top + (bubble.height() - navigateBitmap.getHeight() - 20) / 2;
		icon.bottom = icon.top + navigateBitmap.getHeight();		
	}
	
	/**
	 * Places the marker bitmap at its own size, with its bottom center on the friend's screen
	 * point.
	 */
	private void computeMarkerRect(Location location, Rect bubble) {
		Point point = mapView.fromLocation(location);
        int width = markerBitmap.getWidth();
        int height = markerBitmap.getHeight();
        bubble.left = (int) (point.getX() - width / 2);
        bubble.top = (int) (point.getY() - height);
        bubble.right = (int) (point.getX() + width / 2);
        bubble.bottom = (int) (point.getY());
	}
	
	/**
	 * Text size and color are reset on every call. For the selected friend the bubble and its
	 * contents are drawn before the marker, so the marker sits on top.
	 */
	private void drawFriendLocation(FriendLocation friendLocation, Canvas canvas, boolean isSelected) {
		textPaint.setTextSize(18);
		textPaint.setColor(Color.BLACK);
		
		if (isSelected) {
			Rect bubble = new Rect();
			computeBubbleRect(friendLocation, bubble);
			// 背景
			popupBackground.setBounds(bubble);
			popupBackground.draw(canvas);

			Point point = new Point();
			computeTextPoint(friendLocation, bubble, point);
			String title = friendLocation.getFriend().getName();
			canvas.drawText(title, point.getX(), point.getY(), textPaint);
			
			/**
			 * 导航
			 */
			Rect navigateRect = new Rect();
			computeNavigateRect(bubble, navigateRect);
			canvas.drawBitmap(navigateBitmap, null, navigateRect, null);
			
			/**
			 * 菜单
			 */
			Rect menuRect = new Rect();
			computeMenuRect(bubble, menuRect);
			canvas.drawBitmap(menuBitmap, null, menuRect, null);
			
			/**
			 * 线
			 */
			canvas.drawLine(menuRect.right + Utils.dpToPx(mapView.getContext(), 10), menuRect.top, 
					menuRect.right + Utils.dpToPx(mapView.getContext(), 10), menuRect.top + menuRect.height(), linePaint);
			
			// This divider mirrors the one after the menu icon: it runs 10 dp left of the navigate
			// icon, over the icon's full height.
			canvas.drawLine(navigateRect.left - Utils.dpToPx(mapView.getContext(), 10), navigateRect.top, 
					navigateRect.left - Utils.dpToPx(mapView.getContext(), 10), navigateRect.top + navigateRect.height(), linePaint);
		}

		Rect marker = new Rect();
		computeMarkerRect(friendLocation.getLocation(), marker);
		canvas.drawBitmap(markerBitmap, null, marker, null);
    }
	
	/**
	 * Same sizing as the coupon label, but the bubble ends one marker height above the point. Text
	 * is measured with textPaint's current size, which drawFriendLocation sets to 18, so hit tests
	 * in onTap match the drawn bubble once a draw has run.
	 */
	private void computeBubbleRect(FriendLocation friendLocation, Rect bubble) {
		Rect textRect = new Rect();
		textPaint.getTextBounds(friendLocation.getFriend().getName(), 0, 
				friendLocation.getFriend().getName().length(), textRect);

		Location location = friendLocation.getLocation();
		
		int width = (int) (textRect.width() + 70 * DeviceInfo.getInstance().getDirection());
		int height = (int) (60 * DeviceInfo.getInstance().getDirection());
		Point point = mapView.fromLocation(location);
		
        bubble.left = (int) (point.getX() - width / 2) - 32;
        bubble.right = (int) (point.getX() + width / 2) + 32;
        bubble.top = (int) (point.getY() - height - markerBitmap.getHeight());
        bubble.bottom = (int) (point.getY() - markerBitmap.getHeight());
	}
	
	/**
	 * Centers the text horizontally. For the baseline, fontTop = h - (h - fontHeight)/2 -
	 * fm.bottom, scaled by 0.8. With h 80, fm.top -17 and fm.bottom 4, fontHeight is 21, fontTop
	 * is 46.5 and y is bubble.top + 37.2.
	 */
	private void computeTextPoint(FriendLocation friendLocation, Rect bubble, Point point) {
	    Rect textRect = new Rect();
        textPaint.getTextBounds(friendLocation.getFriend().getName(), 0, friendLocation.getFriend().getName().length(), 
                                textRect);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHight = fm.bottom - fm.top;
        float fontTop = (bubble.height() - (bubble.height() - fontHight) / 2.0f) - fm.bottom;
        point.setX(bubble.left + bubble.width() / 2);
        point.setY(bubble.top + fontTop * 0.8f);
	}
	
	/**
	 * 计算菜单位置
	 * @param bubble
	 * @param icon
	 */
	private void computeMenuRect(Rect bubble, Rect icon) {
		// Left-aligns the menu icon 10 dp inside the bubble, using the same vertical centering as
		// the navigate icon.
		icon.left = bubble.left + Utils.dpToPx(mapView.getContext(), 10);
		icon.right = icon.left + menuBitmap.getWidth();
		icon.top = bubble.top + (bubble.height() - menuBitmap.getHeight() - 20) / 2;
		icon.bottom = icon.top + menuBitmap.getHeight();
	}
	
	@Override
	public void clearLayer() {
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean hasData() {
		// Always reports no data, whatever the list holds.
		return false;
	}

	@Override
	public void initLayer(MapView mapView) {
		this.mapView = mapView;
		
		textPaint = new Paint();
		// This color is overridden with black in drawFriendLocation before any text is drawn.
		textPaint.setColor(Color.rgb(0x8c, 0x61, 0x3f));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		linePaint = new Paint();
		linePaint.setColor(0xb4b5b5);
		linePaint.setAntiAlias(true);
		
		markerBitmap = Utils.decodeBitmap(this.mapView.getContext(), ResourceUtil.getDrawableId(this.mapView.getContext(), "friend_marker"));
		
		// The cast requires the drawable to be a nine-patch; any other type throws
		// ClassCastException here.
		popupBackground = (NinePatchDrawable) mapView.getResources()
                .getDrawable(ResourceUtil.getDrawableId(this.mapView.getContext(), "popup_button_normal"));
		selectedIndex = -1;
		
		navigateBitmap = Utils.decodeBitmap(this.mapView.getContext(), ResourceUtil.getDrawableId(this.mapView.getContext(), "icon_popup_navigate_disable"));
		menuBitmap = Utils.decodeBitmap(this.mapView.getContext(), ResourceUtil.getDrawableId(this.mapView.getContext(), "icon_popup_menu"));
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (friendLocations == null) {
			return;
		}
		
		int size = friendLocations.size();
		
		// Draws plain markers for every friend in the current building and floor. Friends with a
		// null or empty location are skipped, as are those elsewhere.
		for (int i = 0; i < size; i ++) {
			FriendLocation friendLocation = (FriendLocation) friendLocations.get(i);
			
			Location location = friendLocation.getLocation();
			if (location == null) {
				continue;
			}
			
			if (location.isEmpty()) {
				continue;
			}
			
			if (!location.getBuildId().equals(mapView.mConfig.getBuildId())) {
				continue;
			}
			
			if (!location.getFloor().equals(mapView.mConfig.getFloor())) {
				continue;
			}
			
			drawFriendLocation(friendLocation, canvas, false);
		}
		
		// The selected friend is drawn again, with its bubble, after the loop, so the bubble
		// covers other markers. It returns early when that friend is not on the current floor,
		// since this is the last step.
		if (selectedIndex != -1) {
			FriendLocation friendLocation = (FriendLocation) friendLocations.get(selectedIndex);
			
			Location location = friendLocation.getLocation();
			if (location == null) {
				return;
			}
			
			if (location.isEmpty()) {
				return;
			}
			
			if (!location.getBuildId().equals(mapView.mConfig.getBuildId())) {
				return;
			}
			
			if (!location.getFloor().equals(mapView.mConfig.getFloor())) {
				return;
			}
			
			drawFriendLocation(friendLocation, canvas, true);
		}
	}

	@Override
	public boolean onTap(MotionEvent e) {
		Point point = new Point(e.getX(), e.getY());
		
		if (friendLocations == null || friendLocations.size() == 0) {
			return false;
		}
		
		/**
		 * 如果是点击事件
		 * 选中
		 */
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// Only an unmasked ACTION_UP reaches the hit test; every other event returns false. A
			// tap is judged on release alone, with no movement check.
			int size = friendLocations.size();
			
			for (int i = 0; i < size; i ++) {
				FriendLocation friendLocation = (FriendLocation) friendLocations.get(i);
				
				Location location = friendLocation.getLocation();
				// 只有当前建筑和楼层的好友才能点中标记
				if (location != null && !location.isEmpty()
						&& location.getBuildId().equals(mapView.mConfig.getBuildId())
						&& location.getFloor().equals(mapView.mConfig.getFloor())) {
					Rect markerRect = new Rect();
					computeMarkerRect(friendLocation.getLocation(), markerRect);
					
					// Tapping the selected marker again deselects it, and tapping another marker
					// moves the selection there. The first match in list order wins.
					if (markerRect.contains((int) point.getX(), (int) point.getY())) {
						if (selectedIndex == i) {
							selectedIndex = -1;
						} else {
							selectedIndex = i;
						}
						
						mapView.refreshMap();
						return true;
					}
				}
				
				// The bubble icons are tested only for the selected index, and only after that
				// friend's own marker test has missed.
				if (i == selectedIndex) {
					Rect bubbleRect = new Rect();
					computeBubbleRect(friendLocation, bubbleRect);
					
					/**
					 * 导航位置
					 */
					Rect navigateRect = new Rect();
					computeNavigateRect(bubbleRect, navigateRect);
					
					/**
					 * 菜单位置
					 */
					Rect menuRect = new Rect();
					computeMenuRect(bubbleRect, menuRect);
					
					/**
					 * 菜单按钮
					 */
					if (e.getAction() == MotionEvent.ACTION_UP && menuListener != null && 
							menuRect.contains((int) point.getX(), (int) point.getY())) {
						menuListener.onFriendMenuSelected(friendLocation);
						return true;
					}
					
					/**
					 * 导航按钮
					 */
					if (e.getAction() == MotionEvent.ACTION_UP && navigateListener != null && 
							navigateRect.contains((int) point.getX(), (int) point.getY())) {
						// A navigate-icon hit is consumed only while a navigate listener is set.
						return true;
					}
				}
			}
			
			// A tap that hits nothing leaves the selection unchanged; it clears only when its
			// marker is tapped again.
			return false;
		}
		
		return false;
	}

	/**
	 * 好友点击菜单回调
	 */
	public interface OnFriendMenuSelectedListener {
		void onFriendMenuSelected(FriendLocation friendLocation);
	}

	/**
	 * 好友点击导航回调
	 */
	public interface OnFriendNavigateSelectedListener {
		void onFriendNavigateSelected(FriendLocation friendLocation);
	}

}
