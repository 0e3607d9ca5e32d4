/*
 * A step of a navigation route: a point with id, position, name, type, current floor and
 * destination floor. After construction it also takes route data: distance, step, index, and turn
 * and distance messages. getName builds the instruction text. For type 2 points it picks an
 * up-floor or down-floor string resource. Otherwise it joins this name with the next point's name.
 */
package com.jalbemex.frm.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.utils.ResourceUtil;

public class NavigatePoint implements Parcelable {

	private String mFloor;

	private String mName;

	private float mX;

	private float mY;

	private int mId;

	private String mMessageDistance;

	private String mMessageTurn;

	private int mType;

	private float mDistance;

	private int mStep;

	private String mDestFloor;

	private int mindex;

	public static final int TYPE_KEY_POIS = 3;

	public static final Parcelable.Creator CREATOR = new NavigatePointCreator();

	public NavigatePoint(int id, float x, float y, String name, String floor,
			String destFloor, int type) {
		this.mId = id;
		this.mX = x;
		this.mY = y;
		this.mName = name;
		this.mFloor = floor;
		this.mDestFloor = destFloor;
		this.mType = type;
	}

	/**
	 * The id travels as a string, so it is parsed back here. A missing or non-numeric value makes
	 * parseInt throw NumberFormatException.
	 */
	NavigatePoint(Parcel source) {
		Bundle bundle = source.readBundle();
		this.mId = Integer.parseInt(bundle.getString("id"));
		this.mFloor = bundle.getString("floor");
		this.mName = bundle.getString("name");
		this.mX = bundle.getFloat("x");
		this.mY = bundle.getFloat("y");
		this.mType = bundle.getInt("type");
		this.mFloor = bundle.getString("floor");
		this.mDestFloor = bundle.getString("dest");
		this.mStep = bundle.getInt("step");
	}

	public int getType() {
		return this.mType;
	}

	/**
	 * Expects a one-letter prefix followed by a number: "B2" becomes 地下2层. Any other prefix is
	 * dropped, so "F3" becomes 3楼. An empty string makes substring throw.
	 */
	public String formatFloor(String floor) {
		if (floor.substring(0, 1).equals("B"))
			return "地下" + floor.substring(1) + "层";

		return floor.substring(1) + "楼";
	}

	public void setDistance(float paramFloat) {
		this.mDistance = paramFloat;
	}

	public void setId(int paramInt) {
		this.mId = paramInt;
	}

	public String getDestFloor() {
		return this.mDestFloor;
	}

	public void setStep(int step) {
		this.mStep = step;
	}

	public void setMessageDistance(String paramString) {
		this.mMessageDistance = paramString;
	}

	public int getStep() {
		return this.mStep;
	}

	public void setIndex(int index) {
		this.mindex = index;
	}

	public void setMessageTurn(String paramString) {
		this.mMessageTurn = paramString;
	}

	public int getIndex() {
		return this.mindex;
	}

	public int describeContents() {
		return 0;
	}

	public float getDistance() {
		return mDistance;
	}

	public String getFloor() {
		return this.mFloor;
	}

	public int getId() {
		return this.mId;
	}

	public String getMessageDistance() {
		return mMessageDistance;
	}

	public String getMessageTurn() {
		return this.mMessageTurn;
	}

	public String getName(String nextName) {
		// Type 2 marks a floor change, and the direction comes from comparing the current floor
		// code with the destination floor code.
		if (this.mType == 2) {
			// 1 means up and 0 means down. The flag stays 0 when either prefix is neither F nor B.
			int layerUpFlag = 0;
			// Going from an F floor to a B floor is always down, and from B to F always up.
			if ((this.mFloor.substring(0, 1).equals("F"))
					&& (this.mDestFloor.substring(0, 1).equals("B")))
				layerUpFlag = 0;
			else if ((this.mFloor.substring(0, 1).equals("B"))
					&& (this.mDestFloor.substring(0, 1).equals("F")))
				layerUpFlag = 1;
			else if ((this.mFloor.substring(0, 1).equals("F"))
					&& (this.mDestFloor.substring(0, 1).equals("F"))) {
				// Between two F floors, a higher current number means going down. F5 to F2 gives
				// 0; F2 to F5 gives 1, and so do equal numbers.
				if (Float.parseFloat(this.mFloor.substring(1)) > Float
						.parseFloat(this.mDestFloor.substring(1)))
					layerUpFlag = 0;
				else
					layerUpFlag = 1;
			} else if ((this.mFloor.substring(0, 1).equals("B"))
					&& (this.mDestFloor.substring(0, 1).equals("B"))) {
				// B numbers grow downward, so a higher current number means going up. B3 to B1
				// gives 1; B1 to B3 gives 0, and so do equal numbers.
				if (Float.parseFloat(this.mFloor.substring(1)) > Float
						.parseFloat(this.mDestFloor.substring(1)))
					layerUpFlag = 1;
				else {
					layerUpFlag = 0;
				}
			}
			// The resource id is looked up by name through ResourceUtil with the map's context.
			// The format arguments are this name and the formatted destination floor.
			if (layerUpFlag != 0)
				return XunluMap.getContext().getString(
						ResourceUtil.getStringId(XunluMap.getContext(),
								"navigate_up_to_floor"), new Object[] {
								this.mName, formatFloor(this.mDestFloor) });

			return XunluMap.getContext().getString(
					ResourceUtil.getStringId(XunluMap.getContext(),
							"navigate_down_to_floor"), new Object[] {
							this.mName, formatFloor(this.mDestFloor) });
		}

		// For other types, the next point's name is used when one is given; otherwise the plain
		// name is returned.
		if (nextName != null)
			return XunluMap.getContext().getString(
					ResourceUtil.getStringId(XunluMap.getContext(),
							"navigate_node_to_node"),
					new Object[] { this.mName, nextName });

		return this.mName;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		// Returns the magnitude of y, while writeToParcel keeps the raw signed value.
		return Math.abs(mY);
	}

	/**
	 * Returns the stored name without the instruction wrapping that getName may add.
	 */
	public String gettrueName() {
		return this.mName;
	}

	public void setName(String paramString) {
		this.mName = paramString;
	}

	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		// The id is written as a string to match the parse in the parcel constructor.
		bundle.putString("id", String.valueOf(this.mId));
		bundle.putString("floor", this.mFloor);
		bundle.putString("name", this.mName);
		bundle.putFloat("x", this.mX);
		bundle.putFloat("y", this.mY);
		bundle.putInt("type", this.mType);
		bundle.putString("floor", this.mFloor);
		bundle.putString("dest", this.mDestFloor);
		// Distance, index and both messages are not written, so they come back as 0 or null after
		// unparcelling.
		bundle.putInt("step", this.mStep);
		dest.writeBundle(bundle);
	}
}
