/*
 * Makes the pin layer blink by toggling mIsLight and redrawing. It reposts itself until num
 * reaches time * frequency, then clears the layer and sets num back to -1.
 */
package com.jalbemex.frm.map;

//使标签闪烁
class PinBlinkTask implements Runnable {

	final PinLayer pinLayer;

	PinBlinkTask(PinLayer pinLayer) {
		this.pinLayer = pinLayer;
	}

	@Override
	public void run() {
		if (pinLayer.num != -1 && pinLayer.num < pinLayer.time * pinLayer.frequency)
		{
			pinLayer.num++;
			pinLayer.mIsLight = !pinLayer.mIsLight;
			pinLayer.mMapView.refreshMap();
			// The delay is 1000 / frequency minus 100 ms in integer math; a frequency of 2 gives
			// 400 ms, and frequency must be nonzero.
			pinLayer.mPinHandler.postDelayed(pinLayer.refreshPin, 1000 / pinLayer.frequency - 100);
		} else
		{
			pinLayer.num = -1;
			pinLayer.clearLayer();
			pinLayer.mMapView.refreshMap();
		}
	}
}
