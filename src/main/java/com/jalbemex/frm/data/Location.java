package com.jalbemex.frm.data;

import java.io.Serializable;

/**
 * A position: metres for layers and the server, raw map-file units inside DrawMap.
 */
@SuppressWarnings("serial")
public class Location implements Serializable {
	private float mX;
	private float mY;
	private String mFloor;
	private String mBuildId;

	/**
	 * Only x and y are set here; floor and building id stay null.
	 */
	public Location(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public String getFloor() {
		return mFloor;
	}

	public String getBuildId() {
		return mBuildId;
	}

	/** No position set: both coordinates 0. */
	public boolean isEmpty() {
		// A real position at exactly (0, 0) cannot be told apart from none.
		return mX == 0 && mY == 0;
	}
}
