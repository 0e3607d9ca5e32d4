/*
 * Callbacks for a push connection opening, ending, failing, or delivering one decoded message.
 */
package com.obdelia.aps.main.service;

import com.obdelia.aps.main.vo.PushMessageVo;

public interface OnPushNotificationListener {
	public void onConnect();	
	public void onDisconnect();
	public void onError(Exception e);
	public void onPushMessage(PushMessageVo pushMsg);
}
