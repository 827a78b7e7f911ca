/*
 * Filters Android log output by one static level, from 1 for errors to 4 for verbose, and saves
 * each new level to shared preferences.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BBBLogger {

	// log level defs
	public static final int ERROR_LEV = 1;
	public static final int INFO_LEV = 2;
	public static final int DEBUG_LEV = 3;
	public static final int VERBOSE_LEV = 4;
	private static String LOG_TAG = "BBBLogger";
	/**
	 * Starts at ERROR_LEV, so only error messages print until setLevel raises it.
	 */
	private static int level = ERROR_LEV;

	public static void setLevel(int neu) {

		// The change is logged only when the level differs; the first test holds for any current
		// level of 1 or more.
		if (level >= ERROR_LEV && neu != level) {
			Log.d(LOG_TAG, "Changing log level from " + level + " to level " + neu);
		}

		// The preference file name is the package name plus a fixed suffix; commit writes
		// synchronously before the in-memory level changes.
		SharedPreferences logLevPref = BBBAds.getContext().getSharedPreferences(
				BBBAds.getContext().getPackageName() + ".bbb.loggerlevel", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = logLevPref.edit();
				editor.putInt("bbb.loggerlevel", neu);
				editor.commit();
				level = neu;
	}

	public static int getLevel() {
		return level;
	}

	/**
	 * A message prints when its level is at most the current one. Example at level 3: INFO (2)
	 * prints through Log.i, VERBOSE (4) is dropped. Any lev above 4 is treated as verbose, and lev
	 * 0 or below never prints.
	 */
	public static void log(int lev, String source, String text) {

		if (lev == ERROR_LEV && level >= lev) {
			Log.e(source, text);
		} else if (lev == INFO_LEV && level >= lev) {
			Log.i(source, text);
		} else if (lev == DEBUG_LEV && level >= lev) {
			Log.d(source, text);
		} else if (lev >= VERBOSE_LEV && level >= lev) {
			Log.v(source, text);
		}
	}
}
