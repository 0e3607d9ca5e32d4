package com.jalbemex.frm.utils;

import android.os.Environment;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class Constants {
	/** Map server root; the host comes from the "aps.server" setting. Cleared on licence failure. */
	public static String URL_ROOT_RELEASE = "http://" + System.getProperty("aps.server", "127.0.0.1") + "/";
	/** Local map folder, with a trailing slash. */
	public static String MAP_PATH = Environment.getExternalStorageDirectory().getPath() + "/rtmap/map/";
	/** Label text size in px. */
	public static float TEXTPT = 20F;
	/**
	 * Marker box in px, used by POILayer and TapPOILayer and not scaled by density.
	 */
	public static int ICON_WIDTH = 40;
	public static int ICON_HEIGHT = 48;
	public static int PIN_WIDTH = 40;
	public static int VIEWHIGHT;
	public static int VIEWWIDTH;
	/** Facility names drawn as icons, name to drawable name. */
	public static HashMap LOGO_MAP = new PoiTypeMap();
}
