// Stand-in for Unity's UnityPlayer (the Unity engine is the host and is not rebuilt here).
// UnitySendMessage writes each message the game would receive to the log under one tag.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String LOG_TAG = "UnitySendMessage";

	public static Activity currentActivity;

	/**
	 * Logs only; Unity calls the method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(LOG_TAG, gameObject + "|" + method + "|" + message);
	}
}
