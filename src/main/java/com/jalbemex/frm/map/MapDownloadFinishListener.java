/*
 * Reacts to a finished map download by loading the downloaded file into the MapConfig, then
 * resetting scale, initialising and redrawing its map view, in that order.
 */
package com.jalbemex.frm.map;

import com.jalbemex.frm.filedown.DownImap.OnMapDownLoadFinishListener;
import com.jalbemex.frm.utils.MD5Util;

class MapDownloadFinishListener implements OnMapDownLoadFinishListener {
    final MapConfig mapConfig;

    MapDownloadFinishListener(MapConfig mapConfig) {
        this.mapConfig = mapConfig;
    }

    @Override
    public void OnMapDownLoadFinish() {
        // The file name is the MD5 hash of the buildId_floor.imap form: building 7, floor 2 gives
        // md5("7_2.imap").
        this.mapConfig.loadMapFile(MD5Util.md5(this.mapConfig.getBuildId() + "_" + this.mapConfig.getFloor() + ".imap"));
        this.mapConfig.mMapView.resetscale();
        this.mapConfig.mMapView.initMap();
        this.mapConfig.mMapView.refreshMap();
    }
}
