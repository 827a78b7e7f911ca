/*
 * Stores and reads string values by key in one private SharedPreferences file named by SS_KEY, so
 * every Context of the app sees the same entries.
 */
package com.dradavex;

import android.content.Context;
import android.content.SharedPreferences;

public class SecureStorage { 
	private static String SS_KEY = "SecureStorage";
	
	public static String get(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences(SS_KEY, Context.MODE_PRIVATE);
		// A missing key reads as an empty string, so an absent value and a stored empty value look
		// the same.
		return prefs.getString(key, "");
	}

	public static void remove(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences(SS_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public static void set(Context ctx, String key, String value) {
		SharedPreferences prefs = ctx.getSharedPreferences(SS_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

}
