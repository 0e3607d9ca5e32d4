/*
 * Holds the strings naming what one MapView shows and owns its DrawMap, which is created with the
 * screen density. loadMapFile loads the file for the current build id and floor from the map
 * folder and only then records that build id as loaded, so mMapBuildId lags mBuildId until a load
 * happens.
 */
package com.jalbemex.frm.map;

import com.jalbemex.frm.data.Location;
import com.jalbemex.frm.drawmap.DrawMap;
import com.jalbemex.frm.utils.Constants;

/** Per-view map state: the building and floor shown, the renderer and the user's location. */
class MapConfig {
	MapView mMapView;
	String mBuildId = "";
	String mFloor = "";
	String mMapBuildId;
	String mLocationBuildId;
	String mAlternateFloor;
	Location mCurrentLocation;
	private DrawMap mDrawMap;

	MapConfig(MapView mapView) {
		mMapView = mapView;
		mDrawMap = new DrawMap(mapView);
		mDrawMap.setDensity(mapView.getResources().getDisplayMetrics().density);
	}

	String getBuildId() {
		return mBuildId;
	}

	String getFloor() {
		return mFloor;
	}

	String getMapBuildId() {
		return mMapBuildId;
	}

	String getLocationBuildId() {
		return mLocationBuildId;
	}

	String getAlternateFloor() {
		return mAlternateFloor;
	}

	Location getCurrentLocation() {
		return mCurrentLocation;
	}

	DrawMap getDrawMap() {
		return mDrawMap;
	}

	/** Map size in metres. */
	float getMapWidth() {
		// Renderer sizes are divided by 1000, so a build width of 45000 gives 45 metres.
		return mDrawMap.getBuildWidth() / 1000F;
	}

	float getMapHeight() {
		return mDrawMap.getBuildHeight() / 1000F;
	}

	void loadMapFile(String md5Name) {
		mDrawMap.loadMap(Constants.MAP_PATH + md5Name, mBuildId, mFloor);
		mMapBuildId = mBuildId;
	}
}
