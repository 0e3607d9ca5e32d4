package com.obdelia.aps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept per key class across restarts, newest first, at most max entries.
 */
public class HistoryManager {
	private static final String KEY_HISTORIES = "histories";
	private SharedPreferences mPrefs;
	private Gson mGson = new Gson();
	private int mMax;
	private List<String> mHistories;

	public HistoryManager(Context context, Class<?> key, int max) {
		mPrefs = context.getSharedPreferences(key.getName(), Context.MODE_PRIVATE);
		mMax = max;
		mHistories = mGson.fromJson(mPrefs.getString(KEY_HISTORIES, "[]"), new TypeToken<ArrayList<String>>() {}.getType());
	}

	public List<String> getHistories() {
		return mHistories;
	}

	public void addHistory(String history) {
		mHistories.remove(history);
		mHistories.add(0, history);
		while (mHistories.size() > mMax) {
			mHistories.remove(mHistories.size() - 1);
		}
		save();
	}

	public void deleteHistory(String history) {
		mHistories.remove(history);
		save();
	}

	private void save() {
		mPrefs.edit().putString(KEY_HISTORIES, mGson.toJson(mHistories)).commit();
	}
}
