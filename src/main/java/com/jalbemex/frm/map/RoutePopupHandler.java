/*
 * Counts what-1 ticks from the popup timer in recLen; once the count exceeds time, it hides the
 * route popup, redraws and cancels the timer.
 */
package com.jalbemex.frm.map;

import android.os.Handler;
import android.os.Message;

class RoutePopupHandler extends Handler {

	final RouteLayer routeLayer;

	RoutePopupHandler(RouteLayer routelayer) {
		routeLayer = routelayer;
	}

	@Override
	public void handleMessage(Message message) {
		switch(message.what) {
		case 1:
			// The check is strictly greater, so with time 3 the popup hides on the fourth tick.
			routeLayer.recLen++;
			if(routeLayer.recLen > routeLayer.time) {
				routeLayer.mpopup = false;

				routeLayer.mMapView.refreshMap();

				routeLayer.timer.cancel();
			}
			break;

		}
		super.handleMessage(message);
	}
}
