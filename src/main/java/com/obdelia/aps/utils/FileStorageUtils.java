package com.obdelia.aps.utils;

import android.graphics.Bitmap;

import java.io.File;

public class FileStorageUtils {

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapUtils.loadBitmap(new File(path));
	}
}
