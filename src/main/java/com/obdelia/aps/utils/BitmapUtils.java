package com.obdelia.aps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	public static Bitmap loadBitmap(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 存成其他应用可读的 PNG 文件，失败时返回 null */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		File file = new File(context.getExternalFilesDir(null), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把整个视图内容画到一张指定底色的位图上 */
	public static Bitmap getViewBitmap(View view, int bgColor) {
		int width = view.getWidth();
		int height = view.getHeight();
		if (view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() == 1) {
			height = Math.max(height, ((android.view.ViewGroup) view).getChildAt(0).getHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);
		view.draw(canvas);
		return bitmap;
	}
}
