/*
 * Handles messages for a LocationLayer: message code 101 clears the layer's popup flag and redraws
 * its map view, and any other code is ignored.
 */
package com.jalbemex.frm.map;

import android.os.Handler;
import android.os.Message;

class LocationLayerHandler extends Handler {
    final LocationLayer locationLayer;

    LocationLayerHandler(LocationLayer locationLayer) {
        this.locationLayer = locationLayer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                this.locationLayer.mShowPopup = false;
                this.locationLayer.mMapView.refreshMap();
            default:
        }
    }
}
