/*
 * Passes a tap on the map to the map layer's sublayers, from the last in the list back to the
 * first, and stops at the first that handles it. The map layer is redrawn only when some sublayer
 * took the tap.
 */
package com.jalbemex.frm.map;

import android.view.MotionEvent;

class MapTapListener implements MapView.OnTapListener {
    final MapLayer mapLayer;

    MapTapListener(MapLayer mapLayer) {
        this.mapLayer = mapLayer;
    }

    @Override
    public boolean onTap(MotionEvent event) {
        // Without a layer list, the tap is reported as unhandled.
        if (this.mapLayer.mMapLayers == null) {
            return false;
        }
        boolean isProcessed = false;
        // Offer the tap to the layers from the topmost one down
        for (int i = this.mapLayer.mMapLayers.size() - 1; i > -1; i--) {
            if (((BaseMapLayer) this.mapLayer.mMapLayers.get(i)).onTap(event)) {
                isProcessed = true;
                break;
            }
        }
        if (isProcessed) {
            this.mapLayer.onDraw(null);
        }
        return isProcessed;
    }
}
