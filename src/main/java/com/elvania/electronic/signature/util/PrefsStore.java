/*
 * Wraps one named SharedPreferences file, opened in private mode, to read and write int, long and
 * boolean values by key. Each call fetches the preferences again through the stored Context
 * instead of caching them. Each write commits through apply, so it returns before the value
 * reaches disk.
 */
package com.elvania.electronic.signature.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private final String prefsName;
	private final Context context;

	public PrefsStore(Context context, String prefsName) {
		this.context = context;
		this.prefsName = prefsName;
	}

	private SharedPreferences.Editor editor() {
		return prefs().edit();
	}

	private SharedPreferences prefs() {
		return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defaultValue when the key is absent from the file.
	 */
	public int getInt(String key, int defaultValue) {
		return this.prefs().getInt(key, defaultValue);
	}


	public long getLong(final String key, final long defaultValue) {
		return prefs().getLong(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return this.prefs().getBoolean(key, defaultValue);
	}


	/**
	 * Each put opens a fresh editor and applies a single key, so several puts are separate writes.
	 */
	public void putInt(String key, int value) {
		this.editor().putInt(key, value).apply();
	}

	public void putLong(final String key, final long value) {
		final SharedPreferences.Editor editor = editor();
		editor.putLong(key, value);
		editor.apply();
	}

	public void putBoolean(String key, boolean value) {
		this.editor().putBoolean(key, value).apply();
	}

}
