/*
 * Parcel factory for NavigatePoint: the untyped Creator methods delegate to typed helpers that
 * call the package-private parcel constructor or allocate an array.
 */
package com.jalbemex.frm.data;

import android.os.Parcel;
import android.os.Parcelable;

class NavigatePointCreator implements Parcelable.Creator {

	public NavigatePoint createNavigatePoint(Parcel source) {
		return new NavigatePoint(source);
	}

	public NavigatePoint[] createNavigatePointArray(int size) {
		return new NavigatePoint[size];
	}

	public Object createFromParcel(Parcel source) {
		return createNavigatePoint(source);
	}

	public Object[] newArray(int size) {
		return createNavigatePointArray(size);
	}
}
