package com.syrodor.syrodor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's saved values (login state, user id, profile, address...), kept in SharedPreferences.
 */
public class AppPreferences {

	private SharedPreferences mSharedPreferences;

	public AppPreferences() {
		mSharedPreferences = App.getInstance().getSharedPreferences("SyroDor", Context.MODE_PRIVATE);
	}

	/**
	 * The saved value, or "" when there is none.
	 */
	public String getString(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public void putString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		mSharedPreferences.edit().clear().commit();
	}
}
