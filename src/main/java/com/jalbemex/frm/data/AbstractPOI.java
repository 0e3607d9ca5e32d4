/*
 * Base class for the parcelable map points in this package. It holds a position, a name with a
 * derived short name, an id, a floor and a style value, and leaves describeContents and
 * writeToParcel to subclasses. getFloor/getmFloor and getId/getmId read the same private fields.
 */
package com.jalbemex.frm.data;

import android.os.Parcelable;

import com.jalbemex.frm.utils.Utils;

@SuppressWarnings({ "rawtypes", "serial" })
public abstract class AbstractPOI implements Parcelable {

	protected float mX;

	protected float mY;

	protected String mName;

	protected String mSubName;

	private int mId;

	private String mFloor;

	protected int mstyle;

	public String getFloor() {
		return getmFloor();
	}

	public int getId() {
		return getmId();
	}

	public int getMstyle() {
		return mstyle;
	}

	public String getName() {
		return mName;
	}

	public String getSubName() {
		return mSubName;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		// The stored y may be negative, but callers always get its magnitude: a stored -12.5 reads
		// back as 12.5. Subclasses that parcel mY directly keep the sign.
		return Math.abs(mY);
	}

	public String getmFloor() {
		return this.mFloor;
	}

	public int getmId() {
		return this.mId;
	}

	public void setFloor(String Floor) {
		setmFloor(Floor);
	}

	public void setId(int id) {
		setmId(id);
	}

	public void setMstyle(int style) {
		this.mstyle = style;
	}

	public void setName(String name) {
		this.mName = name;
		// The short name is rebuilt from the new name on every call. Subclass constructors that
		// assign mName directly must repeat this step themselves.
		this.mSubName = Utils.truncate(this.mName, 4);
	}

	public void setX(float x) {
		this.mX = x;
	}

	public void setY(float y) {
		this.mY = y;
	}

	public void setmFloor(String paramString) {
		this.mFloor = paramString;
	}

	public void setmId(int paramInt) {
		this.mId = paramInt;
	}
}
