package com.jalbemex.frm.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bridges the raw Parcelable.Creator interface to the package-private Floor parcel constructor.
 */
class FloorCreator implements Parcelable.Creator {

	/**
	 * Raw Creator: callers get an Object and must cast it to Floor.
	 */
	public Object createFromParcel(Parcel source) {
		return new Floor(source);
	}

	/**
	 * Returns an array of nulls sized for the caller to fill.
	 */
	public Object[] newArray(int size) {
		return new Floor[size];
	}
}
