/*
 * Full point of interest built on AbstractPOI. It adds address, building, zone, phone, photos,
 * intro, pricing and opening details, a type and a done flag. Each of the many constructors fills
 * a different subset. They assign mName directly rather than through setName, so each one derives
 * the short name itself. Parcelling goes through one string-keyed Bundle that carries only part of
 * the fields.
 */
package com.jalbemex.frm.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.frm.utils.Utils;

@SuppressWarnings("rawtypes")
public class POI extends AbstractPOI implements Parcelable {
	private String mAddress;

	private String mAverage;

	private String mBigPhoto;

	private String mBuildId;

	private String mCurrency;

	/**
	 * Starts false and changes only through setDone.
	 */
	private boolean mDone;

	private String mIntro;

	private String mOpenTime;

	private String mPhone;

	private String mPhoto;

	private String mRecommend;
	
	/**
	 * This is the class's own type value, separate from the inherited style value mstyle.
	 */
	private int mtype ;

	private String mZoneCode;

	private String mZoneName;

	public static final Parcelable.Creator CREATOR = new PoiCreator();

	/**
	 * Sets only position and names, leaving the id at 0 and the floor null.
	 */
	public POI(float x, float y, String name) {
		this.mX = x;
		this.mY = y;
		this.mName = name;
		this.mSubName = Utils.truncate(this.mName, 4);
	}

	public POI(int id, float x, float y, String name) {
		setmId(id);
		this.mX = x;
		this.mY = y;
		this.mName = name;
		this.mSubName = Utils.truncate(this.mName, 4);
	}

	/**
	 * Apart from setType, this is the only place that sets mtype; every other constructor leaves
	 * it 0.
	 */
	public POI(int id, float x, float y, String name,int type) {
		setmId(id);
		this.mX = x;
		this.mY = y;
		this.mName = name;
		this.mSubName = Utils.truncate(this.mName, 4);
		this.mtype = type ;
	}
	public POI(int id, float x, float y, String name ,String floor) {
		setmId(id);
		this.mX = x;
		this.mY = y;
		this.mName = name;
		this.mSubName = Utils.truncate(this.mName, 4);
		// setFloor reaches the same field that setmFloor sets in the other constructors.
		setFloor(floor) ;
	}
	
	public POI(int id, String name) {
		setmId(id);
		this.mName = name;
		this.mSubName = Utils.truncate(this.mName, 4);
	}

	/**
	 * Unlike the other constructors, the name, building and floor come before x and y here.
	 */
	public POI(int id, String name, String buildId, String floor, float x,
			float y) {
		setmId(id);
		this.mName = name;
		this.mSubName = Utils.truncate(this.mName, 4);
		this.mSubName = Utils.truncate(this.mName, 4);
		this.mBuildId = buildId;
		setmFloor(floor);
		this.mX = x;
		this.mY = y;
	}

	/**
	 * Copies id, name, building, floor, position, phone, photo, address and intro. y is read
	 * through getY, so a negative source y becomes positive in the copy. Type, style, zone,
	 * opening time, average, currency, big photo, recommendation and the done flag are not copied
	 * and keep their defaults.
	 */
	public POI(POI paramPOI) {
		setmId(paramPOI.getId());
		this.mName = paramPOI.getName();
		this.mSubName = Utils.truncate(this.mName, 4);
		this.mBuildId = paramPOI.getBuildId();
		setmFloor(paramPOI.getFloor());
		this.mX = paramPOI.getX();
		this.mY = paramPOI.getY();
		this.mPhone = paramPOI.getPhone();
		this.mPhoto = paramPOI.getPhoto();
		this.mAddress = paramPOI.getAddress();
		this.mIntro = paramPOI.getIntro();
	}

	/**
	 * Rebuilds the object from the Bundle that writeToParcel produces and recomputes the short
	 * name from the name. Any field outside that Bundle stays at its default.
	 */
	POI(Parcel source) {
		Bundle bundle = source.readBundle();
		setmId(bundle.getInt("id"));
		this.mAddress = bundle.getString("address");
		this.mBuildId = bundle.getString("buildId");
		setmFloor(bundle.getString("floor"));
		this.mIntro = bundle.getString("intro");
		this.mName = bundle.getString("name");
		this.mSubName = Utils.truncate(this.mName, 4);
		this.mPhone = bundle.getString("phone");
		this.mPhoto = bundle.getString("photo");
		this.mX = bundle.getFloat("x");
		this.mY = bundle.getFloat("y");
		setmFloor(bundle.getString("floor"));
		this.mZoneCode = bundle.getString("zone");
		this.mZoneName = bundle.getString("zoneName");
	}

	public int describeContents() {
		return 0;
	}

	public String getAddress() {
		return this.mAddress;
	}

	public String getAverage() {
		return this.mAverage;
	}

	public String getBigPhoto() {
		return this.mBigPhoto;
	}

	public String getBuildId() {
		return this.mBuildId;
	}

	public String getCurrency() {
		return this.mCurrency;
	}

	public String getIntro() {
		return this.mIntro;
	}

	public String getOpenTime() {
		return this.mOpenTime;
	}

	public String getPhone() {
		return this.mPhone;
	}

	public String getPhoto() {
		return this.mPhoto;
	}

	public String getRecommend() {
		return this.mRecommend;
	}

	/**
	 * Returns mtype, not the inherited mstyle that getMstyle returns.
	 */
	public int getType(){
		return this.mtype  ;
	}
	public String getZoneCode() {
		return this.mZoneCode;
	}

	public String getZoneName() {
		return this.mZoneName;
	}

	public boolean isDone() {
		return this.mDone;
	}

	public void setAddress(String paramString) {
		this.mAddress = paramString;
	}

	public void setAverage(String paramString) {
		this.mAverage = paramString;
	}

	public void setBigPhoto(String paramString) {
		this.mBigPhoto = paramString;
	}

	public void setBuildId(String paramString) {
		this.mBuildId = paramString;
	}

	public void setCurrency(String paramString) {
		this.mCurrency = paramString;
	}

	public void setDone(boolean paramBoolean) {
		this.mDone = paramBoolean;
	}

	public void setIntro(String paramString) {
		this.mIntro = paramString;
	}

	public void setOpenTime(String paramString) {
		this.mOpenTime = paramString;
	}

	public void setPhone(String paramString) {
		this.mPhone = paramString;
	}

	public void setPhoto(String paramString) {
		this.mPhoto = paramString;
	}

	public void setRecommend(String paramString) {
		this.mRecommend = paramString;
	}

	public void setType(int type){
		this.mtype = type ;
	}
	
	public void setZoneCode(String paramString) {
		this.mZoneCode = paramString;
	}

	public void setZoneName(String paramString) {
		this.mZoneName = paramString;
	}

	/**
	 * Average, big photo, currency, done flag, opening time, recommendation, type and style are
	 * not written, so an unparcelled POI loses them.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", getmId());
		bundle.putString("address", this.mAddress);
		bundle.putString("buildId", this.mBuildId);
		bundle.putString("floor", getmFloor());
		bundle.putString("intro", this.mIntro);
		bundle.putString("name", this.mName);
		bundle.putString("phone", this.mPhone);
		bundle.putString("photo", this.mPhoto);
		bundle.putFloat("x", this.mX);
		// mY is written raw, so a negative y survives the parcel round trip, unlike in the copy
		// constructor.
		bundle.putFloat("y", this.mY);
		bundle.putString("floor", getmFloor());
		bundle.putString("zone", this.mZoneCode);
		bundle.putString("zoneName", this.mZoneName);
		dest.writeBundle(bundle);
	}
}
