/*
 * Redraws the map when a message with what 103 carries an arg2 of 100, unless DownUtil is in
 * silent mode; all other messages are ignored.
 */
package com.jalbemex.frm.map;

import android.os.Handler;
import android.os.Message;

import com.jalbemex.frm.filedown.DownUtil;

//负责刷新地图
class MapRefreshHandler extends Handler {

	final MapView mapView;

	MapRefreshHandler(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void handleMessage(Message message) {
		final int what = message.what;
		switch(what) {
		case 103:
			final int progress = message.arg2;
			if(progress == 100)
				if(!DownUtil.silentMode) {
					mapView.refreshMap();
				}
			break;
		}
	}
}
