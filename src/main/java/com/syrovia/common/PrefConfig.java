/*
 * Wraps one SharedPreferences file with typed getters and chainable put methods that stage changes
 * in one shared editor. Puts are not stored until commit() writes them and drops the editor, so
 * the next put starts a new batch. Getters read the stored values and do not see staged puts.
 * getInstance lazily creates one process-wide instance on the default file.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefConfig {
	public static PrefConfig instance;
	/**
	 * Builds the shared instance on the default file the first time it is needed; later calls
	 * return the same object.
	 */
	public static PrefConfig getInstance() {
		if (instance == null) {
			synchronized (PrefConfig.class) {
				if (instance == null) {
					instance = new PrefConfig();
				}
			}
		}
		return instance;
	}

	public final SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	public PrefConfig() {
		this("DzPrefConfig");
	}
	public PrefConfig(String name) {
		// Opens the named preferences file in private mode through the application returned by
		// BaseApplication.resolveApplication.
		this(BaseApplication.resolveApplication().getSharedPreferences(name, Context.MODE_PRIVATE));
	}
	public PrefConfig(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public PrefConfig commit() {
		if (editor != null) {
			// commit() writes synchronously on the calling thread. Clearing editor afterwards
			// makes getEditor begin a new batch, and with nothing staged the whole call does
			// nothing.
			editor.commit();
			editor = null;
		}
		return this;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public SharedPreferences.Editor getEditor() {
		if(editor == null) {
			// Created once per batch and reused by every put until commit, so chained puts land in
			// one write.
			editor = preferences.edit();
		}
		return editor;
	}

	public <T extends Enum<T>> T getEnum(T[] values, String key) {
		return getEnum(values, key, null);
	}
	public <T extends Enum<T>> T getEnum(T[] values, String key, T defaultValue) {
		// Enums are stored as their toString text. With a non-null default, a missing key reads
		// back as the default's text before it is parsed.
		return EnumUtils.parseEnumFrom(values, getString(key, (null != defaultValue) ? defaultValue.toString() : null), defaultValue);
	}

	public float getFloat(String key) {
		return getFloat(key, 0.0f);
	}
	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}
	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}
	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String getString(String key) {
		// A missing key reads as the empty string here, not null.
		return getString(key, "");
	}
	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public PrefConfig putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value);
		return this;
	}

	public <T extends Enum<T>> PrefConfig putEnum(String key, T value) {
		// A null enum writes a null string, which the SharedPreferences editor treats as removing
		// the key.
		return putString(key, (null != value) ? value.toString() : null);
	}

	public PrefConfig putFloat(String key, float value) {
		getEditor().putFloat(key, value);
		return this;
	}

	public PrefConfig putInt(String key, int value) {
		getEditor().putInt(key, value);
		return this;
	}

	public PrefConfig putLong(String key, long value) {
		getEditor().putLong(key, value);
		return this;
	}

	public PrefConfig putString(String key, String value) {
		getEditor().putString(key, value);
		return this;
	}
}
