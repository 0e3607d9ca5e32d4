package com.obdelia.aps.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;

public class EquipmentInformation {

	/** 量出屏幕分辨率，存下宽、高和尺寸档 size1..size5 */
	public static void getDisplayScreenResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		int height = Math.max(dm.widthPixels, dm.heightPixels);
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		prefs.setScreenWidth(width);
		prefs.setScreenHeight(height);
		String size = width < 480 ? "size1" : width < 720 ? "size2" : width < 1080 ? "size3" : width < 1440 ? "size4" : "size5";
		prefs.setScreenSize(size);
		prefs.setScreene(true);
	}
}
