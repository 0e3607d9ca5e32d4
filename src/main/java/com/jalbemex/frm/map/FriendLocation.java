/*
 * Serializable value pairing a Friend with the Location where that friend is, exposed through
 * read-only getters.
 */
package com.jalbemex.frm.map;

import com.jalbemex.frm.data.Friend;
import com.jalbemex.frm.data.Location;

import java.io.Serializable;

/**
 * 好友位置信息
 */
public class FriendLocation implements Serializable {
	
	/**
	 * 好友
	 */
	private Friend friend;
	
	/**
	 * 好友位置
	 */
	private Location location;
	
	public Friend getFriend() {
		return friend;
	}
	
	public Location getLocation() {
		return location;
	}
}
