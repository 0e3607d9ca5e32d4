/*
 * Runs on the Timer's thread and only sends a what-1 message to the route layer's handler, so
 * counting and redrawing happen on that handler's thread.
 */
package com.jalbemex.frm.map;

import android.os.Message;

import java.util.TimerTask;

class RoutePopupTimerTask extends TimerTask {

	final RouteLayer routeLayer;

	RoutePopupTimerTask(RouteLayer routelayer) {
		routeLayer = routelayer;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = 1;
		routeLayer.handler.sendMessage(message);
	}
}
