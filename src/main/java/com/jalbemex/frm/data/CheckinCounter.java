/*
 * Check-in counter point that adds terminal, short terminal, image, international and counter
 * details to the base point. It carries all of them across Android parcels as one Bundle keyed by
 * strings.
 */
package com.jalbemex.frm.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.frm.utils.Utils;

@SuppressWarnings({ "rawtypes", "serial" })
public class CheckinCounter extends AbstractPOI {
	private String checkInCounter;

	private String international;

	private String imageUrl;

	private String terminal;

	private String shortTerminal;

	// The parcel machinery looks up this public static CREATOR field to rebuild instances.
	public static final Parcelable.Creator CREATOR = new CheckinCounterCreator();

	public CheckinCounter() {
	}

	// Reads back the Bundle written by writeToParcel, so the keys must match exactly. The short
	// name is not stored, so it is rebuilt from the name.
	public CheckinCounter(Parcel source) {
		Bundle bundle = source.readBundle();
		setmId(bundle.getInt("id"));
		setmFloor(bundle.getString("floor"));
		mName = bundle.getString("name");
		mSubName = Utils.truncate(mName, 4);
		imageUrl = bundle.getString("image");
		terminal = bundle.getString("terminal");
		mX = bundle.getFloat("x");
		mY = bundle.getFloat("y");
		setmFloor(bundle.getString("floor"));
		shortTerminal = bundle.getString("shortTerminal");
		international = bundle.getString("international");
		checkInCounter = bundle.getString("checkInCounter");
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", getmId());
		bundle.putString("image", imageUrl);
		bundle.putString("terminal", terminal);
		bundle.putString("floor", getmFloor());
		bundle.putString("shortTerminal", shortTerminal);
		bundle.putString("name", mName);
		bundle.putString("international", international);
		bundle.putString("checkInCounter", checkInCounter);
		bundle.putFloat("x", mX);
		// mY is written raw rather than through getY, so a negative y survives the round trip. The
		// style value is not written and comes back as 0.
		bundle.putFloat("y", mY);
		bundle.putString("floor", getmFloor());
		dest.writeBundle(bundle);
	}
}
