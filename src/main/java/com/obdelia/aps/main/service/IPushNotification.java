/*
 * Handle to a running push connection; cancel stops it and drops its listener.
 */
package com.obdelia.aps.main.service;

public interface IPushNotification {
	public void cancel();
}
