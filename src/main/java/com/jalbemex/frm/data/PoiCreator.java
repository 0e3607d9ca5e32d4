package com.jalbemex.frm.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bridges the raw Parcelable.Creator interface to the package-private POI parcel constructor.
 */
class PoiCreator implements Parcelable.Creator {

	/**
	 * Raw Creator: callers get an Object and must cast it to POI.
	 */
	public Object createFromParcel(Parcel source) {
		return new POI(source);
	}

	/**
	 * Returns an array of nulls sized for the caller to fill.
	 */
	public Object[] newArray(int size) {
		return new POI[size];
	}
}
