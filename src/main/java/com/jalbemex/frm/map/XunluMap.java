/*
 * Holds map settings for the whole process. A lazily created single instance keeps the default and
 * empty tile bitmaps. The context, license key and release flag live in static fields that every
 * caller shares.
 */
package com.jalbemex.frm.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalbemex.frm.utils.Utils;

public class XunluMap {
    private static XunluMap instance;
    private static Context mContext;
    private static String mLicenseKey;
    private static String urlRelease;
    private Bitmap mDefaultTile;
    private Bitmap mEmptyTile;

    private XunluMap() {
    }

    public static Context getContext() {
        return mContext;
    }

    public static XunluMap getInstance() {
        if (instance == null) {
            instance = new XunluMap();
        }
        return instance;
    }

    public static String getmLicenseKey() {
        return mLicenseKey;
    }

    public static void setmLicenseKey(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public Bitmap getDefaultTile() {
        return this.mDefaultTile;
    }

    public Bitmap getEmptyTile() {
        return this.mEmptyTile;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The second argument is stored in the static urlRelease field as well as the context.
     */
    public void setContext(Context context, String isRelease) {
        urlRelease = isRelease;
        mContext = context;
    }

    /**
     * Set the context first, because the bitmap is loaded through the stored static context.
     */
    public void setDefaultTile(int resId) {
        this.mDefaultTile = Utils.loadBitmap(mContext, resId);
    }

    /**
     * Like the default tile, this depends on a context set earlier.
     */
    public void setEmptyTile(int resId) {
        this.mEmptyTile = Utils.loadBitmap(mContext, resId);
    }
}
