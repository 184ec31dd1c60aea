package com.prilarix.calrevio.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helper that stores key value pairs in the shared preferences file
 * 
 */
public class AppSession {

	/**
	 * Returned by get() when the key is absent, so callers compare against this text rather than
	 * null.
	 */
	private static final String BLANK_STRING_KEY = "blank_string_key";
	private static final String SHARED_PREFERENCE_NAME = "sample-session";

	/**
	 * The method is used to store session value
	 * 
	 * @param key
	 *            : the key value to hold the key value pair
	 * @param value
	 *            : actually value pick up by a given key
	 * @return true if values stored successfully.
	 * @throws IllegalArgumentException
	 */
	public static boolean put(final String key, final String value) {

		// Rejects null or empty keys and values, so an empty string can never be stored.
		if (key == null || value == null || key.equals("") || value.equals("")) {
			throw new IllegalArgumentException(
					"Key-Value Pair cannot be Blank or null");
		} else {
			SharedPreferences.Editor editor = CalreVioApplication
					.getAppContext()
					.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(key, value);
			// commit() writes synchronously and returns false if the write fails.
			return editor.commit();
		}
	}

	/**
	 * The method is used to store session value
	 * 
	 * @param key
	 *            : the key value to hold the key value pair
	 * @param value
	 *            : actually value pick up by a given key
	 * @return true if values stored successfully.
	 * @throws IllegalArgumentException
	 */
	public static boolean put(final String key, final Boolean value) {

		// value.equals("") is always false for a Boolean, so only null is rejected here.
		if (key == null || value == null || key.equals("") || value.equals("")) {
			throw new IllegalArgumentException(
					"Key-Value Pair cannot be Blank or null");
		} else {
			SharedPreferences.Editor editor = CalreVioApplication
					.getAppContext()
					.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, value);
			return editor.commit();
		}
	}

	/**
	 * The method is used to fetch value by a key
	 * 
	 * @param key
	 *            : the key value to hold the key value pair
	 * @return pick the value from a key, if no value is stored return
	 *         BLANK_STRING_KEY
	 */
	public static String get(String key) {

		SharedPreferences savedSession = CalreVioApplication.getAppContext()
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return savedSession.getString(key, BLANK_STRING_KEY);

	}

	/**
	 * The method is used to fetch value by a key
	 * 
	 * @param key
	 *            : the key value to hold the key value pair
	 * @return pick the value from a key, if no value is stored return false
	 */
	public static Boolean getBoolean(String key) {

		SharedPreferences savedSession = CalreVioApplication.getAppContext()
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing key and a stored false both read as false.
		return savedSession.getBoolean(key, false);

	}

	/**
	 * Reset the complete session
	 */
	public static void resetSession() {
		// Removes every key in this preferences file, not just the ones this class wrote.
		SharedPreferences.Editor editor = CalreVioApplication
				.getAppContext()
				.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
