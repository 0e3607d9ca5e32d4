package com.jalbemex.frm.utils;

import android.content.Context;

import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.network.NetworkService;

/**
 * Licence state: the key handed to XunluMap is sent to the licence server, whose answer
 * "<id>_<code>" LicenseCheckThread checks; a failed check clears the server root.
 */
public class License {
	/** The thread handling the last answer; a fresh, unstarted one until the first answer. */
	static Thread checkThread = new Thread();
	static String key;
	static String licenseId;
	static String licenseCode;

	public static void checkLicense() {
		key = XunluMap.getmLicenseKey();
		NetworkService.postlicense(key, XunluMap.getContext().getPackageName(),
				new PrepareListener(), new CompleteListener());
	}

	static void handleResponse(String response) {
		// Each answer gets its own thread; checkThread keeps only the latest.
		checkThread = new LicenseCheckThread(response);
		checkThread.start();
	}

	/** The code must be the MD5 of the key and the licence id. */
	static boolean verify(String key, String id, String code) {
		// Any empty part fails the check before hashing.
		if (Utils.isEmpty(key) || Utils.isEmpty(id) || Utils.isEmpty(code))
			return false;
		// Compared ignoring case, so an upper-case hex code also matches the lower-case digest.
		return code.equalsIgnoreCase(MD5Util.a(key + "_" + id));
	}

	/** Records the day of the last successful check. */
	static void saveCheckDay(String day) {
		// commit() writes before returning.
		XunluMap.getContext().getSharedPreferences("license", Context.MODE_PRIVATE).edit()
				.putString("check_day", day).commit();
	}
}
