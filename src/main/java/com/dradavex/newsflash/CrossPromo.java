/*
 * A static front end over NewsFlash: init builds one instance that keeps the game and platform
 * strings and the caller's delegate. It passes the activity to NewsFlash.init, sets the log level,
 * and registers itself as the NewsFlash delegate. load turns level info, game and platform into a
 * query string for NewsFlash.requestJsonData, and the getters and show look up a native ad by
 * placement and index. NewsFlash callbacks are passed on to the CrossPromoDelegate under new
 * names. init must run before load, because load reads the instance's fields.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class CrossPromo implements NewsFlashDelegate
{
	private static final String LOG_TAG = "CrossPromo";
	
	/**
	 * Set by init, and each init call replaces it; load dereferences it, so calling load before
	 * init throws a NullPointerException.
	 */
	private static CrossPromo mInstance = null;
	
	public String game = "";
	public String platform = "";
	
	/**
	 * May be null; in that case every NewsFlash callback below is dropped.
	 */
	private CrossPromoDelegate cpDel = null;
	
	private CrossPromo(Activity activity, String gameStr, String platformStr, CrossPromoDelegate aDel)
	{
		this.game = gameStr;
		this.cpDel = aDel;
		this.platform = platformStr;
		//CrossPromo to level 1
		NewsFlash.init(activity);
		NewsFlash.setLogLevel(1);
		NewsFlash.setDelegate(this);
	}
	
	/**
	 * Adds "key=value", or just the value when key is null, and joins it with "&" unless params is
	 * null or empty. A null or empty value returns params unchanged, and nothing is URL-encoded.
	 * Example: params "lvl=3", key "game", value "g" gives "lvl=3&game=g"; with params "" it gives
	 * "game=g".
	 */
	private static String appendParams(String params, String key, String value)
	{
		if (value != null && !value.isEmpty())
		{
			if (params == null || params.isEmpty())
			{
				if (key != null)
					params = key + "=" + value;
				else
					params = value;
			}
			else
			{
				if (key != null)
					params = params + "&" + key + "=" + value;
				else
					params = params + "&" + value;
			}
		}
		return params;
	}
	
	/**
	 * Each call builds a new instance and repeats the NewsFlash setup, so the latest delegate
	 * replaces the earlier one.
	 */
	public static void
	init(Activity activity, String game, String platform, CrossPromoDelegate aDel)
	{
		Log.d(LOG_TAG, "init");
		mInstance = new CrossPromo(activity, game, platform, aDel);
	}
	
	public static String getIconFilePath(String placementName)
	{
		// Index 0 selects the first ad of the placement.
		return getIconFilePath(placementName, 0);
	}

	/**
	 * Returns null when NewsFlash has no ad at that placement and index. Otherwise it returns the
	 * ad's icon path, which is "" if never set.
	 */
	public static String getIconFilePath(String placementName, int index)
	{
		NativeAd ad = NewsFlash.getNativeAd(placementName, index);
		if (null == ad)
			return null;
		return ad.getIconFilePath();
	}

	public static String getIconURL(String placementName)
	{
		return getIconURL(placementName, 0);
	}

	/**
	 * Same lookup as getIconFilePath, but returns the ad's icon image URL.
	 */
	public static String getIconURL(String placementName, int index)
	{
		NativeAd ad = NewsFlash.getNativeAd(placementName, index);
		if (null == ad)
			return null;
		return ad.getIconImgUrl();
	}

	public static String getJsonData(String placement)
	{
		return NewsFlash.getNativePlacementJson(placement);
	}

	public static void giveDataTrackingConsent(boolean tracking)
	{
		NewsFlash.giveDataTrackingConsent(tracking);
	}

	public static boolean isLoaded(String placementName)
	{
		return NewsFlash.isPlacementLoaded(placementName);
	}

	/**
	 * Example: levelInfo "level=5", game "g", platform "android" gives
	 * "level=5&game=g&platform=android&load_images=true". An empty or null levelInfo leaves the
	 * string starting at "game=", and an empty game or platform is left out.
	 */
	public static void load(String placementName, String levelInfo)
	{
		String params = "";
		params = appendParams(params, null, levelInfo);
		params = appendParams(params, "game", mInstance.game);
		params = appendParams(params, "platform", mInstance.platform);
		params = appendParams(params, "load_images", "true");
		NewsFlash.requestJsonData(placementName, params);
	}

	public static void setLogLevel(int level)
	{
		NewsFlash.setLogLevel(level);
	}

	public static void show(String placementName)
	{
		show(placementName, 0);
	}

	/**
	 * Does nothing when no ad exists at that index. For the placement "cross_promo" the whole list
	 * for the placement is shown instead of the single ad; any other name shows the card for the
	 * ad at index.
	 */
	public static void show(String placementName, int index)
	{
		NativeAd ad = NewsFlash.getNativeAd(placementName, index);
		if (null != ad)
		{
			if (placementName.equals("cross_promo"))
				NewsFlash.showNativeAdList(placementName);
			else
				NewsFlash.showNativeCardForAd(ad);
		}
	}

	/**
	 * This and the callbacks below pass NewsFlash events on to cpDel: JSON data events become
	 * onData*, image events become onLoad*, and show, click and dismiss events keep their meaning.
	 */
	@Override
	public void onJsonDataDownloaded(String placementName) {
		if (cpDel != null)
			cpDel.onDataSucceeded(placementName);
	}

	@Override
	public void onJsonDataFailed(String placementName, String errorString) {
		if (cpDel != null)
			cpDel.onDataFailed(placementName, errorString);
	}

	@Override
	public void onImageDataDownloaded(String placementName, int uniqueId) {
		if (cpDel != null)
			cpDel.onLoadSucceeded(placementName, uniqueId);
	}

	@Override
	public void onImageDataDownloadComplete(String placementName) {
		if (cpDel != null)
			cpDel.onLoadComplete(placementName);
	}

	@Override
	public void onImageDataFailed(String placementName, int uniqueId,
			String errorString) {
		if (cpDel != null)
			cpDel.onLoadFailed(placementName, uniqueId, errorString);
	}

	@Override
	public void onAdClicked(String placementName, JSONObject params) {
		if (cpDel != null)
			cpDel.onClicked(placementName, params);
	}

	@Override
	public void onDismissed(String placementName, JSONObject params) {
		if (cpDel != null)
			cpDel.onDismissed(placementName, params);
	}

	@Override
	public void onShowFailed(String placementName, JSONObject params) {
		if (cpDel != null)
			cpDel.onShowFailed(placementName, params);
	}

	@Override
	public void onShowSucceeded(String placementName, JSONObject params) {
		if (cpDel != null)
			cpDel.onShowSucceeded(placementName, params);
	}

	/**
	 * Intent data reaches the app as onDeepLink.
	 */
	@Override
	public void onHandleIntent(String data) {
		if (cpDel != null)
			cpDel.onDeepLink(data);
	}
}
