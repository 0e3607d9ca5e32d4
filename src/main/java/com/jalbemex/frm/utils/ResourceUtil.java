/*
 * Each lookup goes through getIdentifier, which returns 0 when the app's package has no resource
 * of that name and type.
 */
package com.jalbemex.frm.utils;

import android.content.Context;

/** Resource ids looked up by name in the context's package. */
public class ResourceUtil {
	private static int id(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return id(context, name, "drawable");
	}

	public static int getResourceId(Context context, String name) {
		// Same as getDrawableId: this also searches drawables.
		return id(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return id(context, name, "string");
	}
}
