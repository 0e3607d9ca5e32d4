/*
 * Draws one parking-spot POI as a car icon on the map and lets a tap on that icon select it.
 * setPark stores the POI, tells an optional listener and passes it to the map's tap-POI layer.
 * onDraw and onTap rebuild the icon's screen rectangle from the POI's map coordinates on each
 * call, so the icon follows the current view. The icon is tied to the POI's floor, and drawing is
 * further limited to one fixed building on floors B1 and B2.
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
import com.jalbemex.frm.data.Point;
import com.jalbemex.frm.utils.Constants;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

public class ParkLayer extends BaseMapLayer{

	private Bitmap parkBitmap;
	private Paint paint;
	private OnSetParkListener listener;
	private MapView mapView;
	private AbstractPOI park;
	
	public ParkLayer(MapView mapView) {
		initLayer(mapView);
	}
	
	private void drawPark(Canvas canvas){

		AbstractPOI currPark = park;
		mapView.getTapPOILayer().getPOI();
		// Comparing from the config side means a null POI floor simply fails the match.
		if (mapView.mConfig.getFloor().equals(currPark.getFloor())) {
			if(mapView.getmConfig().getBuildId().equals("861400010100300001")){
				if(mapView.getmConfig().getFloor().equals("B2")|| mapView.getmConfig().getFloor().equals("B1")){
					Rect rect = new Rect();
					computeRect(currPark, rect);
					canvas.drawBitmap(parkBitmap, null, rect, null);
				}				
			}			
		}		
	}
	
	/**
	 * Anchors the icon's bottom centre on the POI's screen point: a point (200, 300) with a 40×50
	 * icon gives left 180, top 250, right 220, bottom 300.
	 */
	private void computeRect(AbstractPOI park, Rect rect){
		
		Location location = new Location(park.getX(), park.getY());
		
		Point point = mapView.fromLocation(location);
		int w = Constants.ICON_WIDTH;
		int h = Constants.ICON_HEIGHT;
		
		rect.left = (int) (point.getX() - w / 2);
		rect.top = (int) (point.getY() - h);
		rect.right = (int) (point.getX() + w / 2);
		rect.bottom =(int) (point.getY());
		
	}

	public AbstractPOI getPark() {
		return park;
	}
	
	/**
	 * Accepts null; the listener and the tap layer then receive null as well.
	 */
	public void setPark(AbstractPOI park) {
		this.park = park;
		
		if(listener != null){
			listener.onSetPark(this.park);
		}
		
		mapView.getTapPOILayer().setPOI(this.park);

	}

	@Override
	public void initLayer(MapView mapView) {
		this.mapView = mapView;
		
		paint = new Paint();
		paint.setColor(Color.rgb(140, 97, 63));		
		paint.setAntiAlias(true);
	
		parkBitmap = Utils.readBitmap(mapView.getContext(), ResourceUtil.getResourceId(mapView.getContext(), "mycar"));
		// Text size is a quarter of the icon height, so the bitmap must have loaded before this
		// line.
		paint.setTextSize(parkBitmap.getHeight()/4);	
		paint.setTextAlign(Paint.Align.CENTER);	
		
		
	}

	@Override
	public void onDraw(Canvas canvas) {

		if(park != null){					
			drawPark(canvas);
		}		
	}

	@Override
	public boolean onTap(MotionEvent event) {
		Rect rect = new Rect();
		Point clickPoint = new Point(event.getX(), event.getY());
		
		if(park != null){
			// Only ACTION_UP selects, so the down event of the same tap is ignored.
			if(event.getAction() == MotionEvent.ACTION_UP){
				AbstractPOI currPark = park;
				if(mapView.mConfig.getFloor().equals(currPark.getFloor())){
					Point point = clickPoint;
					computeRect(currPark, rect);
					
					// Hit-testing checks the floor only, not the building and B1/B2 rule that
					// drawing applies.
					if(rect.contains((int)point.getX(), (int)point.getY())){
						mapView.getTapPOILayer().setPOI(park);
						
						return true;
					}
				}
			}
		}	
		return false;
	}

	@Override
	public void clearLayer() {
		
	}

	@Override
	public boolean hasData() {
		return park != null;
	}

	@Override
	public void destroyLayer() {
		
	}

	public interface OnSetParkListener {
		
		void onSetPark(AbstractPOI park);
	}

}
