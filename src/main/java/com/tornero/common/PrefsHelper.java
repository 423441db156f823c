/*
 * Wraps one named SharedPreferences file, which the constructor opens once. The getters return the
 * caller's default when a key is absent. Each setter writes one value through its own editor and
 * commit(), so the value is stored on the calling thread before the setter returns.
 */
package com.tornero.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of one SharedPreferences file.
 */
public class PrefsHelper {

	private final SharedPreferences prefs;

	public PrefsHelper(Context context, String name, int mode) {
		prefs = context.getSharedPreferences(name, mode);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		// commit() returns a boolean that tells whether the write succeeded, and this method
		// ignores it.
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public void saveLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
