/*
 * Lazily created singleton that holds the device's TelephonyManager, looked up through XunluMap's
 * shared context, plus a direction value kept in a static field shared by every caller.
 */
package com.jalbemex.frm.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalbemex.frm.map.XunluMap;

public class DeviceInfo {
	private static DeviceInfo instance;
	private TelephonyManager telephonyManager;
	private static float direction;
	private String deviceId;

	private DeviceInfo() {
		telephonyManager = (TelephonyManager) XunluMap.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = "";
	}

	public static DeviceInfo getInstance() {
		// Lazy creation without locking; the constructor reads XunluMap's context, so XunluMap
		// must already have one on the first call.
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public static float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		DeviceInfo.direction = direction;
	}

	public String getDeviceId() {
		// Returns null when the system service lookup gave no TelephonyManager.
		if (telephonyManager == null) {
			return null;
		}
		return telephonyManager.getDeviceId();
	}
}
