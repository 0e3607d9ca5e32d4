package com.obdelia.aps.utils;

import com.jalbemex.frm.utils.MD5Util;

public class MD5Utils {

	/** lower-case hex MD5 (UTF-8), the same digest the map library uses */
	public static String md5(String text) {
		return MD5Util.a(text);
	}
}
