/*
 * Floor label with a description. It can travel either by Java serialization or as an Android
 * parcel holding a two-key Bundle.
 */
package com.jalbemex.frm.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Floor implements Parcelable, Serializable {

	private String description;

	private String floor;

	/**
	 * CREATOR must stay public and static so the parcel framework can rebuild Floor objects.
	 */
	public static final Parcelable.Creator CREATOR = new FloorCreator();

	public Floor() {
	}

	/**
	 * Package-private so only the creator rebuilds a floor from a parcel; keys match writeToParcel.
	 */
	Floor(Parcel source) {
		Bundle bundle = source.readBundle();
		this.floor = bundle.getString("floor");
		this.description = bundle.getString("description");
	}

	/**
	 * The description stays null until setDescription is called. writeToParcel then stores a null
	 * under its key.
	 */
	public Floor(String paramString1) {
		this.floor = paramString1;
	}

	public void setDescription(String paramString) {
		this.description = paramString;
	}

	public void setFloor(String paramString) {
		this.floor = paramString;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		// Bundle lookups go by key, so order does not matter, but these names must match the
		// parcel constructor.
		bundle.putString("floor", this.floor);
		bundle.putString("description", this.description);
		dest.writeBundle(bundle);
	}
}
