/*
 * Gives typed getters and setters over one private SharedPreferences file for app settings, login
 * values, screen size, push options, server page URLs and the chosen airport and terminal. Each
 * setter writes its single key with a synchronous commit. Each getter returns a fixed default when
 * its key was never written. The user profile and the shop type array are stored as JSON strings
 * and rebuilt with the shared Gson instance.
 */
package com.obdelia.aps;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obdelia.aps.shop.dto.ShopTypeListDto;
import com.obdelia.aps.user.dto.UserProfileDto;
import com.obdelia.aps.utils.ConstUrl;

public class MyPreferences {

    /**
     * Number of shortcut slots, stored under the keys "shortcut0" to "shortcut8".
     */
    public static final int SHORTCUT_NUM = 9;

    private SharedPreferences mPrefs;
    private Gson mGson;
    /**
     * A plain field, not saved to preferences, so every new instance starts at 10.
     */
    public int scrollTime = 10;

    public MyPreferences(Context context) {
        // The file name is the class name, so every instance reads and writes the same values.
        mPrefs = context.getSharedPreferences(MyPreferences.class.getName(),
                Context.MODE_PRIVATE);
        mGson = new Gson();
    }

    public int[] getShortcuts() {
        int[] shortcuts = new int[SHORTCUT_NUM];

        for (int i = 0; i < shortcuts.length; i++) {
            // Slot i defaults to i, so an untouched install returns 0, 1, ... 8 in order.
            shortcuts[i] = mPrefs.getInt("shortcut" + i, i);
        }
        return shortcuts;
    }

    /**
     * Writes one key per array element: a longer array writes keys getShortcuts never reads, and a
     * shorter one leaves the remaining slots as they were. A null element fails when it is unboxed
     * for putInt.
     */
    public void setShortcuts(Integer[] shortcuts) {
        SharedPreferences.Editor editor = mPrefs.edit();

        for (int i = 0; i < shortcuts.length; i++) {
            editor.putInt("shortcut" + i, shortcuts[i]);
        }
        // All slots are committed together in one write.
        editor.commit();
    }

    public boolean getScreen() {
        return mPrefs.getBoolean("screen", false);
    }

    /**
     * Writes the same "screen" key that getScreen reads.
     */
    public void setScreene(boolean screen) {
        mPrefs.edit().putBoolean("screen", screen).commit();
    }

    public String getScreenSize() {
        return mPrefs.getString("screenSize", "size3");
    }

    public void setScreenSize(String screenSize) {
        mPrefs.edit().putString("screenSize", screenSize).commit();
    }

    public int getScreenWidth() {
        // Width and height default to 1080 by 1920 until set. BaseActivity uses them to place the
        // tracker icon and to bound its drag.
        return mPrefs.getInt("screenWidth", 1080);
    }

    public void setScreenWidth(int screenWidth) {
        mPrefs.edit().putInt("screenWidth", screenWidth).commit();
    }

    public int getScreenHeight() {
        return mPrefs.getInt("screenHeight", 1920);
    }

    public void setScreenHeight(int screenHeight) {
        mPrefs.edit().putInt("screenHeight", screenHeight).commit();
    }

    public String getSplashImagePath() {
        return mPrefs.getString("splashImagePath", "");
    }

    public void setSplashImagePath(String splashImagePath) {
        mPrefs.edit().putString("splashImagePath", splashImagePath).commit();
    }

    public String getVersion() {
        return mPrefs.getString("version", "");
    }

    public void setVersion(String version) {
        mPrefs.edit().putString("version", version).commit();
    }

    public String getDeviceToken() {
        return mPrefs.getString("deviceToken", "");
    }

    public void setDeviceToken(String deviceToken) {
        mPrefs.edit().putString("deviceToken", deviceToken).commit();
    }

    public String getUserId() {
        return mPrefs.getString("userId", "");
    }

    public void setUserId(String userId) {
        mPrefs.edit().putString("userId", userId).commit();
    }

    public String getPassword() {
        return mPrefs.getString("password", "");
    }

    public void setPassword(String password) {
        mPrefs.edit().putString("password", password).commit();
    }

    public String getSessionId() {
        return mPrefs.getString("sessionId", "");
    }

    public void setSessionId(String sessionId) {
        mPrefs.edit().putString("sessionId", sessionId).commit();
    }

    public UserProfileDto getProfileByUserId(String userId) {
        // The key includes the user id, so each user has a separate cached profile. When nothing
        // is stored, "{}" parses to a profile with default field values rather than null.
        String json = mPrefs.getString("profileJson" + userId, "{}");
        return mGson.fromJson(json, UserProfileDto.class);
    }

    public void setProfileByUserId(String userId, UserProfileDto userProfile) {
        String json = mGson.toJson(userProfile);
        mPrefs.edit().putString("profileJson" + userId, json).commit();
    }

    public boolean isPushEnable() {
        // Push, push sound and push vibrate all default to enabled.
        return mPrefs.getBoolean("pushEnable", true);
    }

    public void setPushEnable(boolean pushEnable) {
        mPrefs.edit().putBoolean("pushEnable", pushEnable).commit();
    }

    public boolean hasPushSound() {
        return mPrefs.getBoolean("pushSound", true);
    }

    public void setPushSound(boolean pushSound) {
        mPrefs.edit().putBoolean("pushSound", pushSound).commit();
    }

    public boolean hasPushVibrate() {
        return mPrefs.getBoolean("pushVibrate", true);
    }

    public void setPushVibrate(boolean pushVibrate) {
        mPrefs.edit().putBoolean("pushVibrate", pushVibrate).commit();
    }

    public long getDownloadId() {
        // Returns 0 when no download id has been stored.
        return mPrefs.getLong("downloadId", 0);
    }

    public void setDownloadId(long downloadId) {
        mPrefs.edit().putLong("downloadId", downloadId).commit();
    }

    public String getCustomsUrl() {
        // Some page URL getters fall back to a path under ConstUrl.BASE, and others fall back to
        // an empty string. A stored value replaces the fallback.
        return mPrefs
                .getString("customsUrl",
                        ConstUrl.BASE + "/airport_platform/aps/airserviceMobile/customsNote.html");
    }

    public void setCustomsUrl(String customsUrl) {
        mPrefs.edit().putString("customsUrl", customsUrl).commit();
    }

    public String getBorderUrl() {
        return mPrefs
                .getString("borderUrl",
                        ConstUrl.BASE + "/airport_platform/aps/airserviceMobile/borderNote.html");
    }

    public void setBorderUrl(String borderUrl) {
        mPrefs.edit().putString("borderUrl", borderUrl).commit();
    }

    public String getLegalUrl() {
        return mPrefs.getString("legalUrl", ConstUrl.BASE + "/system_aps/html/1381305469891.html");
    }

    public void setLegalUrl(String legalUrl) {
        mPrefs.edit().putString("legalUrl", legalUrl).commit();
    }

    public String getAdviceUrl() {
        return mPrefs.getString("adviceUrl", ConstUrl.BASE + "/airport_platform/aps/system/advice.html");
    }

    public void setAdviceUrl(String adviceUrl) {
        mPrefs.edit().putString("adviceUrl", adviceUrl).commit();
    }

    public String getGsxfwqznUrl() {
        // Empty string until a URL is stored, so callers must handle "".
        return mPrefs.getString("gsxfwqznUrl", "");
    }

    public void setGsxfwqznUrl(String gsxfwqznUrl) {
        mPrefs.edit().putString("gsxfwqznUrl", gsxfwqznUrl).commit();
    }

    public String getLostAndFoundUrl() {
        return mPrefs.getString("lostAndFoundUrl", "");
    }

    public void setLostAndFoundUrl(String lostAndFoundUrl) {
        mPrefs.edit().putString("lostAndFoundUrl", lostAndFoundUrl).commit();
    }

    public String getTaxiUrl() {
        return mPrefs.getString("taxiUrl", "");
    }

    public void setTaxiUrl(String taxiUrl) {
        mPrefs.edit().putString("taxiUrl", taxiUrl).commit();
    }

    public String getShaWifiUrl() {
        return mPrefs.getString("shaWifiUrl", ConstUrl.BASE + "/airport_platform/aps/airserviceMobile/wifi.html");
    }

    public void setShaWifiUrl(String shaWifiUrl) {
        mPrefs.edit().putString("shaWifiUrl", shaWifiUrl).commit();
    }

    public String getPvgWifiUrl() {
        return mPrefs.getString("pvgWifiUrl", ConstUrl.BASE + "/airport_platform/aps/airserviceMobile/wifi.html");
    }

    public void setPvgWifiUrl(String pvgWifiUrl) {
        mPrefs.edit().putString("pvgWifiUrl", pvgWifiUrl).commit();
    }

    public boolean hasNewMsg() {
        return mPrefs.getBoolean("hasNewMsg", false);
    }

    public void setNewMsg(boolean hasNewMsg) {
        mPrefs.edit().putBoolean("hasNewMsg", hasNewMsg).commit();
    }

    public ShopTypeListDto.ShopType[] getShopTypes() {
        // The "null" default makes Gson return null, so callers get null rather than an empty
        // array before anything is saved.
        String json = mPrefs.getString("shopTypes", "null");
        return mGson.fromJson(json, ShopTypeListDto.ShopType[].class);
    }

    public void setShopTypes(ShopTypeListDto.ShopType[] shopTypes) {
        String json = mGson.toJson(shopTypes);
        mPrefs.edit().putString("shopTypes", json).commit();
    }


    public void setAirport(String airport) {
        // The airport is stored under "curAirport", and the terminal under "curTerminal".
        mPrefs.edit().putString("curAirport", airport).commit();
    }

    public String getAirport() {
        // Empty when no airport is set. BaseBottomTabActivity passes this value as the map
        // screen's airport extra.
        return mPrefs.getString("curAirport", "");
    }

    public void setTerminal(String terminal) {
        mPrefs.edit().putString("curTerminal", terminal).commit();
    }

    public String getTerminal() {
        return mPrefs.getString("curTerminal", "");
    }

}
