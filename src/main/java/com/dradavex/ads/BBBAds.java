/*
 * Keeps one shared instance holding the host activity, its application context, a layout and a GL
 * surface, all set by init and cleared by close. The static getters read through that instance, so
 * calling them before init or after close throws a NullPointerException. The remaining methods
 * forward ad and content events to the Unity game object named UnityAdManager through
 * UnitySendMessage. Multiple values are packed into a single string joined with "&".
 */
package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Static class used to pass information around various classes of Ad Mediation.
 * 
 */
public class BBBAds {
	/**
	 * A repeat call reuses the existing instance and overwrites all four references. Synchronized
	 * so that init and close do not interleave.
	 */
	public static synchronized void init(Activity activity, RelativeLayout layout, GLSurfaceView surface) {
		if (mAds == null) {
			mAds = new BBBAds();
		}

		mAds.mActivity = activity;
		mAds.mContext = activity.getApplicationContext();
		mAds.mLayout = layout;
		mAds.mSurface = surface;
	}
	
	
	/**
	 * Clears the references and then the instance itself. A second close without an init in
	 * between throws, because mAds is already null.
	 */
	public static synchronized void close() {
		mAds.mActivity = null;
		mAds.mContext = null;
		mAds.mLayout = null;
		mAds.mSurface = null;
		
		mAds = null;
	}
	

	/**
	 * Unlike the other getters, this returns null rather than throwing when init has not run.
	 */
	public static BBBAds getInstance() {
		return mAds;
	}
	

	public static Activity getActivity() {
		return mAds.mActivity;
	}
	

	public static Context getContext() {
		return mAds.mContext;
	}

	
	public static RelativeLayout getLayout() {
		return mAds.mLayout;
	}
	

	public static GLSurfaceView getSurface() {
		return mAds.mSurface;
	}



	/**
	 * Runs the task on the GL surface's render thread. Without a surface, the task is logged as
	 * dropped and never runs.
	 */
	public static void queueEvent(Runnable runnable) {
		if (mAds.mSurface != null) {
			mAds.mSurface.queueEvent(runnable);
		} else {
			android.util.Log.w("BBBAds", "No surface set, Runnable will be dropped");
		}
	
	}

	public static void sendTapjoyPoints(int amount)
	{
		UnityPlayer.UnitySendMessage("UnityAdManager","sendTapjoyPoints", Integer.toString(amount));
	}
	
	public static void mediationFailed()
	{
		UnityPlayer.UnitySendMessage("UnityAdManager","mediationFailed", "");
	}
	
	public static void mediationSucceeded()
	{
		UnityPlayer.UnitySendMessage("UnityAdManager","mediationSucceeded", "");
	}
	
	public static void adDidDismiss(String placement, String network)
	{
		// Placement and network are joined into one argument. For example, "main" and "netA"
		// become "main&netA".
		String params = placement + "&" + network;
		UnityPlayer.UnitySendMessage("UnityAdManager","adDidDismiss",params);
	}
	
	public static void adDidFailLoad(String placement, String network, String errorMessage)
	{
		// Joined as placement, network and error message, in that order, separated by "&".
		String params = placement + "&" + network + "&" + errorMessage;
		UnityPlayer.UnitySendMessage("UnityAdManager","adDidFailLoad",params);
	}
	
	public static void adDidFailShow(String placement, String network, String errorMessage)
	{
		String params = placement + "&" + network + "&" + errorMessage;
		UnityPlayer.UnitySendMessage("UnityAdManager","adDidFailShow",params);
	}
	
	public static void adDidShow(String placement, String network)
	{
		String params = placement + "&" + network;
		UnityPlayer.UnitySendMessage("UnityAdManager","adDidShow",params);
	}
	
	public static void adDidLoad(String placement, String network)
	{
		String params = placement + "&" + network;
		UnityPlayer.UnitySendMessage("UnityAdManager","adDidLoad",params);
	}
	
	public static void adWasClicked(String placement, String network, String action)
	{
		String params = placement + "&" + network + "&" + action;
		UnityPlayer.UnitySendMessage("UnityAdManager","adWasClicked",params);
	}
	
	/**
	 * params must be the text of a JSON object. Otherwise the parse error is logged and nothing is
	 * sent. On success the message is {"action": route, "params": {...}}, and because the object
	 * starts empty, accumulate acts like put.
	 */
	public static void sendDeepLinkMsg(String route, String params)
	{
		JSONObject deepLinkObj = new JSONObject();
		try {
			JSONObject oparams = new JSONObject(params);
			deepLinkObj.accumulate("action", route);
			deepLinkObj.accumulate("params", oparams);
		} catch (JSONException e) {
			android.util.Log.e("BBBAds BBBDeepLink:", "error: " + e.getMessage());
			return;
		}
		UnityPlayer.UnitySendMessage("UnityAdManager","sendDeepLinkMsg",deepLinkObj.toString());
	}
	
	public static void newsFlashJsonDataDownloaded(String json)
	{
		UnityPlayer.UnitySendMessage("UnityAdManager","newsFlashJsonDataDownloaded", json);
	}
	
	public static void newsFlashJsonDataFailed(String json,String error)
	{
		String combine = json + "&" + error;
		UnityPlayer.UnitySendMessage("UnityAdManager","newsFlashJsonDataFailed",combine);
	}
	
	public static void newsFlashImageDataDownloaded(String json, int index)
	{
		UnityPlayer.UnitySendMessage("UnityAdManager","newsFlashImageDataDownloaded", json);
	}
	
	public static void newsFlashImageDataFailed(String json,int index, String error)
	{
		String combine = json + "&" + error;
		UnityPlayer.UnitySendMessage("UnityAdManager","newsFlashImageDataFailed",combine);
	}
	
	public static void newsFlashImageDataDownloadComplete(String json)
	{
		// The Unity-side method called here is imageDataDownloadComplete, not the Java method's
		// name.
		UnityPlayer.UnitySendMessage("UnityAdManager","imageDataDownloadComplete", json);
	}
	
	public static void sendReport(String id, String secret, String data)
	{
		// The three values are joined in order with "&" and sent unchanged as one string.
		String str = id + "&" + secret + "&" + data;
		UnityPlayer.UnitySendMessage("UnityAdManager","sendReport", str);
	}
	
	private Activity mActivity;
	
	private Context mContext;
	
	private RelativeLayout mLayout;
	
	private GLSurfaceView mSurface;
	
	/**
	 * The one shared instance that the static methods read. It is null before init and after
	 * close.
	 */
	private static BBBAds mAds;
}
