package com.jalbemex.frm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalbemex.frm.map.XunluMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Static helpers; several have short names that the callers use. */
public class Utils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** First n characters; null stays null. */
	public static String truncate(String s, int n) {
		// A negative n throws for any non-empty string.
		return s == null || s.length() <= n ? s : s.substring(0, n);
	}

	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel for positive values. Example: 3 dp at density 1.5
		// is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Bitmap decodeResource(Context context, int resId) {
		return loadBitmap(context, resId);
	}

	public static Bitmap readBitmap(Context context, int resId) {
		return loadBitmap(context, resId);
	}

	public static Bitmap decodeBitmap(Context context, int resId) {
		return loadBitmap(context, resId);
	}

	/** Whether the file exists. */
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/** Synchronous form POST (UTF-8); returns the body, or null on any failure. */
	public static String a(String url, HashMap<String, String> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// An empty form sends an empty body. A null value is sent as empty, and a null key
			// throws, which ends as null.
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// This call blocks. On Android's main thread the network access throws, and that also
			// comes back as null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any other code gives null, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			// Decoded as UTF-8 whatever charset the response names.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static boolean copyAsset(String name, String dest) {
		try {
			InputStream in = XunluMap.getContext().getAssets().open(name);
			// Overwrites dest if it exists.
			OutputStream out = new FileOutputStream(dest);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				out.write(b, 0, n);
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Restores the map bundled in the assets under its file name into dir. */
	public static boolean restoreAssetMap(String dir, String name) {
		// Joined by plain concatenation, so dir must end with a separator.
		return copyAsset(name, dir + name);
	}

	/** Extracts the bundled map next to the local one as name.asset, for a version comparison. */
	public static boolean extractAssetMap(String dir, String name) {
		return copyAsset(name, dir + name + ".asset");
	}

	/** Distance between two points, in their units (metres). */
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Turn at (xm, ym) coming from (x1, y1) and going to (x2, y2): 0 straight (under 30 degrees),
	 * 1 right, -1 left. Route metres have y pointing up on screen, so a positive cross product
	 * is a left turn.
	 */
	public static int turnDirection(float xm, float ym, float x1, float y1, float x2, float y2) {
		double ax = xm - x1, ay = ym - y1, bx = x2 - xm, by = y2 - ym;
		double cross = ax * by - ay * bx;
		// atan2 of |cross| and the dot product gives the unsigned angle between the legs, from 0
		// to 180. Example: (0,0) to (1,0) to (1,1) gives cross 1 and dot 0, so 90 degrees and a
		// left turn (-1).
		double angle = Math.toDegrees(Math.atan2(Math.abs(cross), ax * bx + ay * by));
		// A zero-length leg gives atan2(0, 0) = 0, so it counts as straight.
		if (angle < 30)
			return 0;
		return cross > 0 ? -1 : 1;
	}
}
