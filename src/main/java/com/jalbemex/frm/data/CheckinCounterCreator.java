/*
 * Parcel factory for CheckinCounter: the untyped Creator methods forward to typed helpers that
 * call the parcel constructor or allocate an array.
 */
package com.jalbemex.frm.data;

import android.os.Parcel;
import android.os.Parcelable;

class CheckinCounterCreator implements Parcelable.Creator {

	public CheckinCounter createCounter(Parcel source) {
		return new CheckinCounter(source);
	}

	public CheckinCounter[] createCounterArray(int size) {
		return new CheckinCounter[size];
	}

	public Object createFromParcel(Parcel source) {
		return createCounter(source);
	}

	/**
	 * The array has the requested length, and its elements start null.
	 */
	public Object[] newArray(int size) {
		return createCounterArray(size);
	}
}
