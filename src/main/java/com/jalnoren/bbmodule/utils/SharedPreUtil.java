/*
 * Stores one boolean in the default preferences. commit writes it to disk before returning, unlike
 * apply.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 保存到应用默认的SharedPreferences
 */
public class SharedPreUtil {
	public static void setValue(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
