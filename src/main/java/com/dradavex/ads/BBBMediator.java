/*
 * Mediates ad placements for a game across several ad network classes. A background POST fetches a
 * mediation JSON, which is parsed into Placement objects; each holds network instances created by
 * reflection from 'com.dradavex.ads.BBB' plus the network name. The game calls loadPlacement and
 * showPlacement by placement name. A load tries one network at a time, picked by weighted random
 * draw or priority order, with a timeout per attempt, and the network callbacks such as loadFailed
 * and loadSucceeded move that cycle on or end it, reporting to BBBAds and the 'ClarkKent'
 * reporter. Impression caps and frequency windows per placement live in SharedPreferences, all
 * shared state is static, and nothing is fetched or loaded until data tracking consent is stored.
 */
package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBBMediator
{
	private static final String LOG_TAG = "BBBMediator";

	/**
	 * Endpoint the mediation request is POSTed to; the reply is the JSON that
	 * loadPlacementsFromJSON parses.
	 */
	private static final String baseURL = "https://ads.adserver.example/mediation/";
	/**
	 * Sent as the mv parameter at the start of deviceParams, and also prefixed onto
	 * paramsFromGame.
	 */
	private static final int MEDIATION_VERSION = 2;

	private static final long LOG_LEVEL_TIMEOUT = 86400000; // 1 day in ms
    private static final long LOAD_TIMEOUT = 5000;	// 5 seconds

	/**
	 * Branded impressions are sent as GET requests to this prefix, with the entity, a fixed 1x1
	 * size and the timestamp appended.
	 */
	private static final String brandedAdBaseURL = "https://pubads.g.doubleclick.net/gampad/ad?iu=/718/pixeltester/";

	private static final String testplacement = "test_placement";
	/**
	 * Persisted by setUserId and passed to every network at init, so it must be set before a
	 * parse.
	 */
	private static String userID = "";

	private static boolean isTestUser = false;

	/**
	 * Public values filled during mediation: deviceParams by the background fetch, paramsFromGame
	 * and platformName by getMediationData, and uaID and mediationID from the reply JSON.
	 */
	public static String deviceParams = "";
	public static String paramsFromGame = "";
	public static String platformName = "";
	public static String uaID = "";
	public static String mediationID = "";

	// filled by the mediation task in the background while the game queries it
	private static volatile List<Placement> placements = new CopyOnWriteArrayList<Placement>();

	/**
	 * Preference files opened lazily on first use: settings holds the first-session flag,
	 * adSettings the cap and frequency counters per placement, and consentSettings the consent
	 * choice keyed by package name.
	 */
	public static SharedPreferences settings = null;
	public static SharedPreferences adSettings = null;
	public static SharedPreferences consentSettings = null; // data tracking consent settings
	/**
	 * Raw mediation JSON last fetched or read from cache; getNetworksArray parses its networkkeys
	 * list for lifecycle forwarding, and an empty value triggers a cache read.
	 */
	public static String networkString = "";
	/**
	 * While true, canCallSystemEventForEachNetwork may refuse repeated onCreate, onStart and
	 * onResume events.
	 */
	public static boolean isFirstConsentSession = false;
	/**
	 * In-memory copy of the stored consent, set by checkForDataConsent and giveDataTrackingConsent
	 * and checked before fetching mediation or loading a placement.
	 */
	public static boolean hasDataConsent = false;

	/**
	 * Stores the user's choice and acts on it; passing the current value returns at once, so no
	 * event is sent and nothing is written twice.
	 */
	public static void giveDataTrackingConsent(boolean consent)
	{
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "giveDataTrackingConsent: "+consent+" and current: "+hasDataConsent);
		if(consent == hasDataConsent) return;
		// the networks hear it before the stored choice, which NewsFlash shares and compares with, changes
		if(!consent) callSystemEventForEachNetwork("revokeDataConsent");

		// Opened here because onCreate may not have run yet; the key is the package name, the same
		// key checkForDataConsent reads.
		if(consentSettings == null) consentSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = consentSettings.edit();
		editor.putBoolean(BBBAds.getContext().getPackageName(), consent);
		editor.commit();

		hasDataConsent = consent;

		// Granting removes the first-session flag, so firstRunAfterConsent falls back to its
		// default of true, and the next parse of mediation data replays onCreate, onStart and
		// onResume to the networks through checkFirstRunAfterConsent.
		if(consent)
		{
			if(settings == null) settings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
			SharedPreferences.Editor editSession = settings.edit();
			editSession.remove("is.first.session");
			editSession.commit();
		}
		else
		{
			//clear mediation data
			networkString = "";
			// Revoking drops the raw JSON, the placement list and the cached copy, so no later
			// start can fall back to old mediation data; a new list is assigned, so loops already
			// running over the old one finish on it.
			placements = new CopyOnWriteArrayList<Placement>();
			SharedPreferences networkCache = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = networkCache.edit();
			edit.putString("bbb.networkCache", "");
			edit.commit();
		}
	}

	/**
	 * Reloads hasDataConsent from preferences; false when nothing has been stored yet.
	 */
	private static boolean checkForDataConsent()
	{
		if(consentSettings == null) consentSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
		hasDataConsent = consentSettings.getBoolean(BBBAds.getContext().getPackageName(), false);
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "checkForDataConsent: " + hasDataConsent);
		return hasDataConsent;
	}

	/**
	 * Replays the lifecycle start once per consent grant: if the stored first-session flag is
	 * still missing or true, it writes false and then posts onCreate, onStart and onResume to the
	 * UI thread.
	 */
	private static void checkFirstRunAfterConsent()
	{
		if(firstRunAfterConsent())
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "This is the first run after consent");
			if(settings == null) settings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Written before the replay is posted, so a second parse in the same session reads
			// false and does not replay again.
			editor.putBoolean("is.first.session", false);
			editor.commit();

			BBBAds.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					onCreate();
					onStart();
					onResume();

					// Cleared after the replay, so canCallSystemEventForEachNetwork lets every
					// lifecycle event through from then on.
					if(isFirstConsentSession)
					{
						BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "isFirstConsentSession is now false");
						isFirstConsentSession = false;
					}
				}
			});
		}
	}

	/**
	 * A missing key counts as true, so a fresh install or a just-granted consent is treated as the
	 * first run.
	 */
	private static boolean firstRunAfterConsent()
	{
		if(settings == null) settings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Is this first run after consent?: "+settings.getBoolean("is.first.session", true));
		return settings.getBoolean("is.first.session", true);
	}

	/**
	 * Keeps the id in memory for network init and persists it under bbb.id in the package's
	 * .bbb.user preferences.
	 */
	private static void setUserId(String id) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Setting User ID: " + id);
		userID = id;
        SharedPreferences userSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("bbb.id", userID);
        editor.commit();
	}

	/**
	 * Starts the mediation fetch only when the placement list is empty: without consent it
	 * returns, with autoClear it empties the list first, and with placements still present it only
	 * warns. Example: mediationParams 'platform=android&lang=en' give paramsFromGame
	 * 'mv=2&platform=android&lang=en' and platformName 'android'.
	 */
	public static void getMediationData(String id, final String mediationParams, boolean autoClear) {
		if(!hasDataConsent)
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Cannot get mediation data because the user has not given data tracking consent");
			return;
		}
		if(placements != null)
		{
			if(autoClear)
			{
				clearMediationData();
			}
			if(placements.isEmpty()) {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "getMediationData");
                setUserId(id);
				paramsFromGame = "mv="+MEDIATION_VERSION+"&"+mediationParams;
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "paramsFromGame " + paramsFromGame);
				if(mediationParams.contains("="))
				{
					String[] paramArr = mediationParams.split("&");
					for(int i=0; i<paramArr.length; i++)
					{
						if(paramArr[i].contains("="))
						{
							String[] pairs = paramArr[i].split("=");
							// Only exact key=value pieces count: 'platform=' splits into one piece
							// and 'a=b=c' into three, so neither sets platformName, and a later
							// platform pair overwrites an earlier one.
							if(pairs.length == 2)
							{
								if(pairs[0].equals("platform"))
								{
									platformName = pairs[1];
								}
							}
						}
					}
				}
				if(platformName.equals("")) BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Platform name could not be parsed");
				// The task is built and executed from the main thread, as AsyncTask requires; the
				// thread-pool executor lets it run beside other AsyncTasks instead of queueing
				// behind them. It gets the raw mediationParams, not paramsFromGame, because it
				// adds its own mv.
				BBBAds.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						AsyncMediationDataGetter mediationTask = new AsyncMediationDataGetter();
						mediationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediationParams);
					}
				});
			}
			else
			{
				Log.w(LOG_TAG, "Clear mediation data before downloading new stuff");
			}
		}
	}

	/**
	 * Checks both strings, then sends the impression through AsyncTask's default serial executor
	 * from the main thread; the game gets no result or callback.
	 */
	public static void sendBrandedAdImpression(final String entity, final String timestamp)
	{
		if(entity == null || entity.isEmpty())
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Null or empty string found for entity");
			return;
		}

		if(timestamp == null || timestamp.isEmpty())
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Null or empty string found for timestamp");
			return;
		}

		BBBAds.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				AsyncBrandedAdImpressionSender impressionTask = new AsyncBrandedAdImpressionSender();
				impressionTask.execute(entity, timestamp);
			}
		});
	}

	/**
	 * Overlay views that exist only while an indicator is shown; both are set by
	 * startLoadingIndicator's posted runnable and cleared together by endLoadingIndicator's.
	 */
	private static LinearLayout indicatorLayout;
	private static ProgressBar loadingIndicator;

	/**
	 * Puts a centred spinner over the whole activity content. Does nothing while an indicator is
	 * already set; otherwise the views are built on the UI thread.
	 */
	private static void startLoadingIndicator() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "startLoadingIndicator");
		if(loadingIndicator != null || indicatorLayout != null)
		{
			return;
		}
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
				Activity curActivity = BBBAds.getActivity();
				indicatorLayout = new LinearLayout(curActivity);
				loadingIndicator = new ProgressBar(curActivity);
				// The id is looked up by the resource name progressBar in the app's package;
				// getIdentifier returns 0 when no such id exists.
				int loadingIndicatorId = BBBAds.getActivity().getResources().getIdentifier("progressBar", "id", BBBAds.getActivity().getPackageName());
				loadingIndicator.setId(loadingIndicatorId);
				LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				indicatorLayout.addView(loadingIndicator, indicatorParams);
				indicatorLayout.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				curActivity.addContentView(indicatorLayout, params);
            }
        });
	}

	/**
	 * Removes the overlay and nulls both fields so a later start can build a new one; with no
	 * indicator shown, the posted runnable does nothing. Called by the load failure branches, by
	 * showPlacement before showing, and by the failure callbacks.
	 */
	private static void endLoadingIndicator() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "endLoadingIndicator");
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingIndicator != null)
				{
					loadingIndicator.setVisibility(View.GONE);
					if(indicatorLayout.getParent() != null)
					{
						((ViewGroup) indicatorLayout.getParent()).removeView(indicatorLayout);
					}
					loadingIndicator = null;
					indicatorLayout = null;
				}
            }
        });
	}
	/**
	 * Returns the native ad JSON for a placement, falling back to BBBNewsFlash when the native ad
	 * manager has none; an empty string means nothing is ready. A result needs the placement to
	 * hold a loaded network, and reading it clears loadedNetwork, so isPlacementLoaded then
	 * reports false and another read from this or either image getter returns empty or null until
	 * a new load succeeds.
	 */
	public static String getNativePlacementJson(String placementName)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "getNativePlacementJson: " + placementName);

		BBBNativeAdPlacement placementData = BBBNativeAdManager.getInstance().getNativeAdPlacement(placementName);

		String json = "";
		if (placementData == null)
		{
			json = BBBNewsFlash.getNativePlacementJson(placementName);
			if(json=="")
			{
				BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "placementData is null: " + placementName);
			}
		}
		else
		{
			Placement currentPlacement = getPlacementFromString(placementData.placementName);
			if (currentPlacement != null && currentPlacement.loadedNetwork != null)
			{
				json = placementData.getJsonRepresentation();
				currentPlacement.loadedNetwork = null;
			}
		}

		BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "json: " + json);

		return json;
	}

	/**
	 * Gated like getNativePlacementJson: returns the main image bytes only while a network is
	 * loaded, and clears that loaded state; returns null otherwise, including for unknown
	 * placements.
	 */
	public static byte[] getNativeMainImgData(String placementName)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "getNativeMainImgData: " + placementName);

		BBBNativeAdPlacement placementData = BBBNativeAdManager.getInstance().getNativeAdPlacement(placementName);
		byte[] data = null;
		if(placementData==null)
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "placementData is null: "+placementName);
		}
		else
		{
			Placement currentPlacement = getPlacementFromString(placementData.placementName);
			if(currentPlacement != null && currentPlacement.loadedNetwork != null)
			{
				data = placementData.getMainImgData();
				currentPlacement.loadedNetwork = null;
			}
		}
		return data;
	}

	/**
	 * Icon version of getNativeMainImgData, with the same clear-on-read rule and a null result for
	 * unknown or unloaded placements.
	 */
	public static byte[] getNativeIconImgData(String placementName)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "getNativeIconImgData: " + placementName);

		BBBNativeAdPlacement placementData = BBBNativeAdManager.getInstance().getNativeAdPlacement(placementName);
		byte[] data = null;
		if(placementData==null)
		{
			Log.w(LOG_TAG, "placementData is null: "+placementName);
		}
		else
		{
			Placement currentPlacement = getPlacementFromString(placementData.placementName);
			if(currentPlacement != null && currentPlacement.loadedNetwork != null)
			{
				data = placementData.getIconImgData();
				currentPlacement.loadedNetwork = null;
			}
		}
		return data;
	}

	/**
	 * Forwards to BBBNativeAdManager; the mediator keeps no state of its own for native
	 * impressions or clicks.
	 */
	public static void reportNativeAdImpression(int uniqueId, String placementName)
	{
		BBBNativeAdManager.getInstance().reportNativeAdImpression(uniqueId, placementName);
	}

	public static void reportNativeAdClick(int uniqueId, String placementName)
	{
		BBBNativeAdManager.getInstance().reportNativeAdClick(uniqueId, placementName);
	}

	/**
	 * Counters are stored under the placement name followed by the preference name, e.g.
	 * 'levelEndImpressions' for placement 'levelEnd'; a key that was never set reads 0.
	 */
	private static int getIntPlacementPref(String adPref, String placementName)
	{
		if(adSettings == null) adSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		return adSettings.getInt(placementName + adPref, 0);
	}

	private static void setIntPlacementPref(String adPref, String placementName, int adData)
	{
		if(adSettings == null) adSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = adSettings.edit();
		edit.putInt(placementName+adPref, adData);
		edit.commit();
	}

	/**
	 * Long version, used for the cap and frequency start times; an unset value of 0 makes the
	 * first check on a placement find its window already over.
	 */
	private static long getLongPlacementPref(String adPref, String placementName)
	{
		if(adSettings == null) adSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		return adSettings.getLong(placementName + adPref, 0);
	}

	private static void setLongPlacementPref(String adPref, String placementName, long adData)
	{
		if(adSettings == null) adSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = adSettings.edit();
		edit.putLong(placementName + adPref, adData);
		edit.commit();
	}

	/**
	 * Tells whether the capping window has ended, and when it has, starts a new one by storing now
	 * as CapStartTime and zeroing Impressions. Example: cappingInMs 86,400,000 and CapStartTime
	 * 1,000 count as expired once the clock passes 86,401,000. A placement without capping counts
	 * as expired; an unknown one does not.
	 */
	private static boolean isCapTimerExpired(String placementName)
	{
		Placement p = getPlacementFromString(placementName);
		if(p == null)
		{
			return false;
		}

		if(p.impressionCap <= 0 || p.cappingInMs <= 0)
		{
			return true;
		}

		boolean isExpired = System.currentTimeMillis() > getLongPlacementPref("CapStartTime", p.name) + p.cappingInMs;
		if(isExpired)
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Resetting cap timer for placement: "+p.name+" because it expired");
			setLongPlacementPref("CapStartTime", p.name, System.currentTimeMillis());
			setIntPlacementPref("Impressions", p.name, 0);
		}
		return isExpired;
	}

	/**
	 * True when the placement has used all its impressions in the current window. Unknown
	 * placements count as capped, and a placement without capping is never capped. Because it goes
	 * through isCapTimerExpired, a check after the window ends resets the counters and returns
	 * false. Example: impressionCap 3 with 3 stored impressions gives 3 <= 3, so it is capped.
	 */
	private static boolean isCapReached(String placementName)
	{
		//do the math to determine if the cap is reached
		Placement p = getPlacementFromString(placementName);
		if(p == null)
		{
			return true;
		}
		if(p.impressionCap <= 0 || p.cappingInMs <= 0)
		{
			return false;
		}
		if(isCapTimerExpired(placementName))
		{
			return false;
		}
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Placement: "+p.name + ", Impression Cap: "+p.impressionCap+", Current Impressions: "+getIntPlacementPref("Impressions", p.name));
		return (p.impressionCap <= getIntPlacementPref("Impressions", p.name));
	}

	/**
	 * True when no frequency limit is set or the interval since FrequencyStartTime has passed.
	 * Example: frequencyInMs 1,800,000 and a dismissal at time T make loads before T + 1,800,000
	 * fail with the frequency cap error. Unknown placements return false.
	 */
	private static boolean isFrequencyTimerExpired(String placementName)
	{
		//do the math to determine if the frequency timer has expired
		Placement p = getPlacementFromString(placementName);
		if(p == null)
		{
			return false;
		}

		return (p.frequencyInMs <= 0 || System.currentTimeMillis() > getLongPlacementPref("FrequencyStartTime", p.name) + p.frequencyInMs);
	}

    /**
     * Replaces the placement list with an empty one, which lets getMediationData fetch again, and
     * leaves test mode by removing the overlay and resetting the reporter's test flag. Callbacks
     * from networks of the dropped placements no longer find them and take their late-callback
     * branches.
     */
    public static void clearMediationData() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "clearMediationData");
        if (placements != null) {
            placements = new CopyOnWriteArrayList<Placement>();
        }

		if(BBBAdTest.isActive())
		{
			BBBAdTest.DestroyUI();
		}
		BBBReporter.setIsTestUser(false);
    }

	/**
	 * Starts or continues a load cycle: opens a load report if none is open, checks the impression
	 * cap and then the frequency window, and hands the next untried network to a load timer and
	 * its load call on the UI thread. loadFailed calls it again after each failed network, so one
	 * call from the game may walk the whole list. Each failure for a known placement ends the
	 * indicator, calls adDidFailLoad with its error code, and clears the tried flags and autoShow.
	 */
	public static void loadPlacement(final String placement, final String param)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadPlacement: " + placement + " with param: " + param);
		final Placement currentPlacement = getPlacementFromString(placement);
		if(!hasDataConsent)
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Cannot load placement, no data consent was given.");
			endLoadingIndicator();
			BBBAds.adDidFailLoad(placement, "", Integer.toString(new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_NO_DATA_CONSENT).getCode()));
			if(currentPlacement != null)
			{
				resetLoadStatusOfNetworks(currentPlacement.networks);
				currentPlacement.autoShow = false;
			}
			if(BBBAdTest.isActive())
			{
				BBBAdTest.allNetworksFailed("load");
			}
			return;
		}
		if(currentPlacement != null)
		{
			if(!BBBReporter.getReporter("ClarkKent").hasOpenReport(placement))
			{
				BBBReporter.getReporter("ClarkKent").createReport("load", placement);
			}
			if(!isCapReached(currentPlacement.name))
			{
				if(isFrequencyTimerExpired(currentPlacement.name))
				{
					final BBBNetwork curNetwork = getNextNetwork(currentPlacement.networks, currentPlacement.rankType);
					// A running timer means a network attempt is still in progress, so a second
					// call does not start a parallel one; loadFailed and loadSucceeded cancel the
					// timer before the cycle moves on.
					if(currentPlacement.isTimerActive())
					{
						BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG,"placement is already loading");
					}
					else if(curNetwork != null)
					{
						// The timer starts before load, so a network that answers at once inside
						// load still finds a timer to cancel instead of timing out afterwards.
						BBBAds.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								currentPlacement.startLoadTimer(curNetwork, param);
								curNetwork.load(param);
							}
						});
					}
					else
					{
						// No untried network is left, or the rank type is not recognised, so the
						// cycle ends as all networks failed.
						endLoadingIndicator();
						BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG,"all_networks_failed");
						BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_ALL_NETWORKS_FAILED);
						BBBAds.adDidFailLoad(placement, "", Integer.toString(event.getCode()) );
						BBBReporter.getReporter("ClarkKent").finalizeReport(placement, "", event);
						resetLoadStatusOfNetworks(currentPlacement.networks);
                        currentPlacement.autoShow = false;
						if(BBBAdTest.isActive())
						{
							BBBAdTest.allNetworksFailed("load");
						}
					}
				}
				else
				{
					// The placement was shown too recently; this fails with the frequency error
					// even when networks could fill it.
					endLoadingIndicator();
					BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG,"frequency_cap_reached");
					BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_FREQUENCY_CAP_MAX);
					event.addData("reason", "Frequency Cap Reached");
					BBBAds.adDidFailLoad(placement, "", Integer.toString(event.getCode()) );
					BBBReporter.getReporter("ClarkKent").finalizeReport(placement, "", event);
					resetLoadStatusOfNetworks(currentPlacement.networks);
                    currentPlacement.autoShow = false;
					if(BBBAdTest.isActive())
					{
						BBBAdTest.allNetworksFailed("load");
					}
				}
			}
			else
			{
				// The impression cap for the current window is used up.
				endLoadingIndicator();
				BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "view_cap_reached");
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_IMPRESSION_CAP_MAX);
				event.addData("reason", "View Cap Reached");
				BBBAds.adDidFailLoad(placement, "", Integer.toString(event.getCode()) );
				BBBReporter.getReporter("ClarkKent").finalizeReport(placement, "", event);
				resetLoadStatusOfNetworks(currentPlacement.networks);
                currentPlacement.autoShow = false;
				if(BBBAdTest.isActive())
				{
					BBBAdTest.allNetworksFailed("load");
				}
			}
		}
		else
		{
            // An unknown placement name fails at once, without touching the indicator or any
            // report.
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "placement_not_found");
            BBBAds.adDidFailLoad(placement, "", Integer.toString(new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_PLACEMENT_NOT_FOUND).getCode()));
		}
	}

    /**
     * Shows a preloaded ad if one is held. Otherwise it fails with NETWORK_SHOW_WITHOUT_LOAD when
     * requirePreload is set, or sets autoShow and starts a load so loadSucceeded shows the ad as
     * soon as a network fills. Example: showPlacement('levelEnd', '', false, true) with nothing
     * loaded shows the spinner, loads, and on success calls showPlacement again with an empty
     * param and no indicator.
     */
    public static void showPlacement(final String placement, final String param, boolean requirePreload, boolean requireLoadingIndicator) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showPlacement: " + placement + " with param: " + param + " require preload? " + requirePreload+" requireLoadingIndicator? "+requireLoadingIndicator);
        final Placement currentPlacement = getPlacementFromString(placement);
        if(currentPlacement != null)
		{
			if(currentPlacement.loadedNetwork != null)
			{
				if(!BBBReporter.getReporter("ClarkKent").hasOpenReport(placement))
				{
					BBBReporter.getReporter("ClarkKent").createReport("show", placement);
				}
				endLoadingIndicator();
				// Copied to a local because loadedNetwork is cleared right after posting, before
				// the runnable runs; clearing it means one load is shown at most once.
				final BBBNetwork networkToShow = currentPlacement.loadedNetwork;

				BBBAds.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						networkToShow.show(param);
					}
				});
				currentPlacement.loadedNetwork = null;
                currentPlacement.autoShow = false;
			}
			else
			{
				if(requirePreload)
				{
					if(!BBBReporter.getReporter("ClarkKent").hasOpenReport(placement))
					{
						BBBReporter.getReporter("ClarkKent").createReport("show", placement);
					}
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"placement to show has no preloaded ad");
					BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_WITHOUT_LOAD);
					BBBAds.adDidFailShow(placement, "", Integer.toString(event.getCode()) );
					BBBReporter.getReporter("ClarkKent").finalizeReport(placement, "", event);
				}
				else
				{
					if(requireLoadingIndicator)
					{
						startLoadingIndicator();
					}
                    // Set before loadPlacement, whose failure branches clear it again, so a failed
                    // load leaves nothing waiting to be shown.
                    currentPlacement.autoShow = true;
                    loadPlacement(placement, param);
				}
			}
		}
		else
		{
            BBBAds.adDidFailShow(placement, "",Integer.toString(new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_PLACEMENT_NOT_FOUND).getCode()) );
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG,"placement_not_found");
		}
	}

	/**
	 * Reports whether a network has filled the placement and the ad has not yet been shown or read
	 * by the native getters.
	 */
	public static boolean isPlacementLoaded(String placement)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "isPlacementLoaded");
		Placement currentPlacement = getPlacementFromString(placement);
		boolean loaded = (currentPlacement != null && currentPlacement.loadedNetwork != null);
		if(loaded == true)
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Placement Is Loaded");
		}
		else
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Placement is NOT loaded");
		}
		return loaded;
	}

	/**
	 * True when the impression cap is used up or the frequency window is still open; unknown
	 * placements give false. isCapReached may reset an expired window, so this query can write
	 * preferences, and the log line calls it a second time.
	 */
	public static boolean isPlacementLimitReached(String placement)
	{
		boolean limitReached = false;
		Placement currentPlacement = getPlacementFromString(placement);
		if (currentPlacement != null)
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "isPlacementLimitReached?: " + currentPlacement.name + ", isCapReached: " + isCapReached(currentPlacement.name) + " isFrequencyTimerExpired: " + isFrequencyTimerExpired(currentPlacement.name));
			limitReached = (isCapReached(currentPlacement.name) || !isFrequencyTimerExpired(currentPlacement.name));

		}
		return limitReached;
	}

	/**
	 * Case-insensitive lookup in the current list; false before mediation has loaded or after it
	 * was cleared.
	 */
	public static boolean hasPlacement(String placement)
	{
		Placement currentPlacement = getPlacementFromString(placement);
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "hasPlacement?: " + (currentPlacement != null));
		return (currentPlacement != null);
	}

	/**
	 * Calls the static completeAction(String) of the class named 'com.dradavex.ads.BBB' plus
	 * network; a missing class or method, or an exception inside it, is only logged.
	 */
	public static void completeAction(String network, String action)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Complete Action for network: " + network + " and action: " + action);
		try
		{
			Class<?> cls = Class.forName("com.dradavex.ads.BBB" + network);
				Method m = cls.getMethod("completeAction", String.class);
				m.invoke(cls, action);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "failed to complete action: " + action);
		}
	}

	/**
	 * Invokes the static no-argument method of the same name on its network class by reflection;
	 * if the class or method cannot be found, the error is only logged.
	 */
	public static void getTapjoyPoints()
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Get tapjoy Points");
		try
		{
			Class<?> cls = Class.forName("com.dradavex.ads.BBBTapjoy");
				Method m = cls.getMethod("getTapjoyPoints");
				m.invoke(cls);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "failed to get tapjoy points");
		}
	}

	// network callbacks
	protected static void loadFailed(BBBNetwork n, BBBNetworkEvent event)
	{
		BBBMediator.loadFailed(n, event, "");
	}

	/**
	 * Handles a failed or timed-out load attempt. A callback counts only while the placement still
	 * exists with the same timeCreated stamp as the network, so a network from an earlier parse is
	 * treated as late. Inside an open report, a network's first failure marks it tried and
	 * re-enters loadPlacement for the next one; a further failure from the same network is only
	 * recorded. Without an open report, the failure goes into its own latency report.
	 */
	protected static void loadFailed(BBBNetwork n, BBBNetworkEvent event, String param)
	{
		if(event == null)
		{
			// A null event is replaced so the logging and reporting below always have one.
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_LOAD_FAILED);
		}
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed network("+n.name+") placement("+n.placement+") event("+event.toString()+") eventData("+event.getData().toString()+")");
		Placement p = getPlacementFromString(n.placement);
		if(p != null && p.timeCreated == n.timeCreated)
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.loadFailed(n.name);
			}
			// a network failing after its timeout leaves the timer of the next one running
			if(!n.loadAttempted)
			{
				p.cancelLoadTimer();
			}
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(n.placement))
			{
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").addAttemptedNetwork(n.placement, n.name, event);
				// loadAttempted also keeps getNextNetwork from picking this network again in the
				// current cycle; resetLoadStatusOfNetworks clears it when the cycle ends.
				if(!n.loadAttempted)
				{
					n.loadAttempted =  true;
					BBBMediator.loadPlacement(n.placement, param);
				}
			}
			else
			{
				BBBReporter.getReporter("ClarkKent").createReport("latency", n.placement);
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
			}
		}
		else
		{
			// Late failures still remove the indicator.
			endLoadingIndicator();
			if(BBBAdTest.isActive())
			{
				BBBAdTest.loadFailed(n.name + " (late callback)");
			}
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network("+n.name+") load failed but placement("+n.placement+") is old and no longer exists");
		}
	}

	/**
	 * The first network to fill a current placement becomes loadedNetwork: the timer is cancelled,
	 * the tried flags reset, adDidLoad fires, the report is closed with the load latency, and a
	 * pending autoShow triggers the show. A success that arrives while another network is already
	 * held, such as one that answered after its timeout, is only recorded as an extra attempt or
	 * latency report, and the earlier ad is kept.
	 */
	protected static void loadSucceeded(BBBNetwork n)
	{
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "loadSucceeded network("+n.name+") placement("+n.placement+")");
		Placement currentPlacement = getPlacementFromString(n.placement);
		if(currentPlacement != null && currentPlacement.timeCreated == n.timeCreated)
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.loadSucceeded(n.name, currentPlacement.name);
			}
			currentPlacement.cancelLoadTimer();

			if(currentPlacement.loadedNetwork == null)
			{
				currentPlacement.loadedNetwork = n;
				resetLoadStatusOfNetworks(currentPlacement.networks);
				BBBAds.adDidLoad(n.placement, n.name);

				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD);
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);

				if(currentPlacement.autoShow)
				{
                    currentPlacement.autoShow = false;
					// The placement does not store the param given to showPlacement, so the
					// automatic show passes an empty one.
					showPlacement(currentPlacement.name, "", false, false);
				}
			}
			else
			{
				if(BBBReporter.getReporter("ClarkKent").hasOpenReport(n.placement))
				{
					BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD);
					event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
					BBBReporter.getReporter("ClarkKent").addAttemptedNetwork(n.placement, n.name, event);
				}
				else
				{
					BBBReporter.getReporter("ClarkKent").createReport("latency", n.placement);
					BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD);
					event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
					BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
				}
			}
		}
		else
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.loadSucceeded(n.name + " (late callback)", currentPlacement != null ? currentPlacement.name : n.placement);
			}
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network("+n.name+") load succeeded but placement("+n.placement+") is old and no longer exists");
		}
	}

	/**
	 * Reports a failed show to the game with an error string made of the network name's first
	 * three letters in upper case plus the event code; e.g. network 'Sample' and code 12 give
	 * 'SAM12', and a name shorter than three characters makes substring throw. The indicator is
	 * removed first, even for late callbacks.
	 */
	protected static void showFailed(BBBNetwork n, BBBNetworkEvent event)
	{
		if(event == null)
		{
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_SHOW_FAILED);
		}
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed network("+n.name+") placement("+n.placement+") event("+event.toString()+") eventData("+event.getData().toString()+")");

		endLoadingIndicator();
		Placement p = getPlacementFromString(n.placement);
		if(p != null && p.timeCreated == n.timeCreated)
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.showFailed(n.name);
			}
			String prefix = n.name.substring(0, 3).toUpperCase();
			String codeString = Integer.toString(event.getCode());
			BBBAds.adDidFailShow(n.placement, n.name, prefix+codeString);
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(n.placement))
			{
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").addAttemptedNetwork(n.placement, n.name, event);
				// With an open report, the network is added as an attempt and the report is then
				// closed with no network and a null event.
				BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, "", null);
			}
			else
			{
				BBBReporter.getReporter("ClarkKent").createReport("latency", n.placement);
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
			}
		}
		else
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.showFailed(n.name + " (late callback)");
			}
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network("+n.name+") show failed but placement("+n.placement+") is old and no longer exists");
		}
	}

	/**
	 * Calls adDidShow and closes the open report with a NETWORK_SHOW event, or creates and closes
	 * a latency report when none is open. Impressions are counted on dismissal, not here.
	 */
	protected static void showSucceeded(BBBNetwork n)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showSucceeded network("+n.name+") placement("+n.placement+")");
		Placement p = getPlacementFromString(n.placement);
		if(p != null && p.timeCreated == n.timeCreated)
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.showSucceeded(n.name);
			}
			BBBAds.adDidShow(n.placement, n.name);
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(n.placement))
			{
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW);
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
			}
			else
			{
				BBBReporter.getReporter("ClarkKent").createReport("latency", n.placement);
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW);
				event.addData("latency", String.valueOf(System.currentTimeMillis() - n.latencyTime));
				BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
			}
		}
		else
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.showSucceeded(n.name + " (late callback)");
			}
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network("+n.name+") show succeeded but placement("+n.placement+") is old and no longer exists");
		}
	}

	/**
	 * A dismissal is what counts as an impression: it adds one to the stored count when capping is
	 * set, and starts a new frequency window when the last one has ended. Example: with
	 * frequencyInMs 0 the expiry check always passes, so FrequencyStartTime is rewritten on every
	 * dismissal with no effect on later loads.
	 */
	protected static void dismissed(BBBNetwork n, BBBNetworkEvent event)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "dismissed network("+n.name+") placement("+n.placement+")");
		Placement p = getPlacementFromString(n.placement);
		if(p != null && p.timeCreated == n.timeCreated)
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.adDismissed(n.name);
			}
			if(p.impressionCap > 0 && p.cappingInMs > 0)
			{
				int newImpressionCount = getIntPlacementPref("Impressions", p.name) + 1;
				setIntPlacementPref("Impressions", p.name, newImpressionCount);
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "New impression count for placement " + p.name + " is: " + newImpressionCount);
			}
			if(isFrequencyTimerExpired(p.name))
			{
				if(p.frequencyInMs > 0)
				{
					BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Resetting frequency timer for placement: " + p.name + " because it is expired");
				}
				setLongPlacementPref("FrequencyStartTime", p.name, System.currentTimeMillis());
			}
			if(event != null)
			{
				// The network's placement_id parameter is added to the report only when an event
				// was passed in and the value is not empty.
				String placementId = n.getNetworkParameter("placement_id");
				if(!placementId.isEmpty())
				{
					event.addData("placement_id", placementId);
				}
			}
			// Each dismissal gets its own report, opened and closed here, apart from the load or
			// show report.
			BBBReporter.getReporter("ClarkKent").createReport("dismiss", n.placement);
			BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
			BBBAds.adDidDismiss(n.placement, n.name);
		}
		else
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.adDismissed(n.name + " (late callback)");
			}
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network("+n.name+") dismissed but placement("+n.placement+") is old and no longer exists");
		}
	}

	protected static void adClicked(BBBNetwork n, String additionalData)
	{
		BBBMediator.adClicked(n, additionalData, null);
	}

	/**
	 * Records the click in a 'clicked' report that is opened and closed at once, possibly with a
	 * null event, then passes the network's extra data to the game through adWasClicked.
	 */
	protected static void adClicked(BBBNetwork n, String additionalData, BBBNetworkEvent event)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "adClicked network("+n.name+") placement("+n.placement+")");
		Placement p = getPlacementFromString(n.placement);
		if(p != null && p.timeCreated == n.timeCreated)
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.adWasClicked(n.name);
			}
			BBBReporter.getReporter("ClarkKent").createReport("clicked", n.placement);
			BBBReporter.getReporter("ClarkKent").finalizeReport(n.placement, n.name, event);
			BBBAds.adWasClicked(n.placement, n.name, additionalData);
		}
		else
		{
			if(BBBAdTest.isActive())
			{
				BBBAdTest.adWasClicked(n.name + " (late callback)");
			}
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network("+n.name+") clicked but placement("+n.placement+") is old and no longer exists");
		}
	}

	// lifecycle
	public static void onCreate() {
        // Reads the stored consent first; without it the method returns before the log level,
        // reporter, deep links or networks are set up.
        checkForDataConsent();
        SharedPreferences logSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.loggerlevel", Context.MODE_PRIVATE);

        int logLevel = logSettings.getInt("bbb.loggerlevel", BBBLogger.ERROR_LEV);
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "onCreate: has data consent"+hasDataConsent);
		if(!hasDataConsent) return;
        // The stored log level, ERROR_LEV by default, is applied only once consent is known.
        BBBLogger.setLevel(logLevel);
        BBBReporter.onCreate();
        BBBReporter.getReporter("ClarkKent").setType("ad_report");
        BBBReporter.getReporter("ClarkKent").setKey("ad_data");
		BBBDeepLink.onCreate();
		// The network list for lifecycle forwarding comes from the cached mediation JSON, so
		// networks get onCreate before any new fetch finishes.
		if(networkString == null || networkString.isEmpty())
		{
			networkString = getNetworkString();
		}
        callSystemEventForEachNetwork("onCreate");
    }

    /**
     * Leaves a true isFirstConsentSession as it is; otherwise copies the result of
     * firstRunAfterConsent into it.
     */
    private static void checkFirstSession()
	{
        if(isFirstConsentSession)
		{
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "checkFirstSession: "+isFirstConsentSession);
        }
		else
		{
            isFirstConsentSession = firstRunAfterConsent();
        }
    }

	public static void onStart()
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onStart");
        callSystemEventForEachNetwork("onStart");
	}

	public static void onResume() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onResume");
        callSystemEventForEachNetwork("onResume");
	}

	public static void onPause() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onPause");
        callSystemEventForEachNetwork("onPause");
	}

	public static void onStop()
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onStop");
        // The reporter is stopped before the networks get onStop.
        BBBReporter.onStop();
        callSystemEventForEachNetwork("onStop");
	}

	public static void onDestroy()
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onDestroy");
		BBBDeepLink.onDestroy();
        callSystemEventForEachNetwork("onDestroy");
    }

    /**
     * Asks each network, in networkkeys order, whether it handled the back press, and stops at the
     * first true. One exception, whether from a missing class or method or a null array, ends the
     * whole loop and returns false; onReceive instead catches errors per network.
     */
    public static boolean onBackPressed() {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onBackPressed");
        try
        {
            JSONArray networkArr = getNetworksArray();
            for(int x = 0; x < networkArr.length(); x++)
            {
                JSONObject network = networkArr.getJSONObject(x);
                Class<?> ntw = Class.forName("com.dradavex.ads.BBB" + network.getString("name"));
                Method mtd = ntw.getMethod("onBackPressed");
                Object retVal = mtd.invoke(ntw);
                if((Boolean)retVal)
				{
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "failed calling onBackPressed for reason"+e);

        }
        return false;
    }

    /**
     * Forwards a broadcast to the static onReceive(Context, Intent) of each listed network; a
     * network without it is logged and skipped, while a missing network array is caught by the
     * outer handler.
     */
    public static void onReceive(Context context, Intent intent)
	{
        try
        {
            JSONArray networkArr = getNetworksArray();
            for(int x = 0; x < networkArr.length(); x++)
            {
                JSONObject network = networkArr.getJSONObject(x);
                try
                {
                    Class<?> ntw = Class.forName("com.dradavex.ads.BBB" + network.getString("name"));
                    Method mtd = ntw.getMethod("onReceive", Context.class, Intent.class);
                    mtd.invoke(ntw, context, intent);
                }
                catch(Exception e)
                {
                    BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "failed calling onReceive for class: "+network.getString("name"));
                }
            }
        }
        catch(Exception e)
        {
            Log.d(LOG_TAG, "failed calling onReceive for json error: "+e);
        }
    }

    /**
     * Invokes the static no-argument method named by event, such as onPause or revokeDataConsent,
     * on each network class listed under networkkeys, resolved as 'com.dradavex.ads.BBB' plus the
     * name. Failures are caught per network, so one network without the method does not stop the
     * rest.
     */
    private static void callSystemEventForEachNetwork(String event)
	{
		if(!hasDataConsent)
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Cannot call system events - no data consent");
		}
        try
		{
            JSONArray networkArr = getNetworksArray();
            for(int x = 0; x < networkArr.length(); x++)
			{
	            JSONObject network = new JSONObject();
                try
				{
                    network = networkArr.getJSONObject(x);
					Class<?> ntw = Class.forName("com.dradavex.ads.BBB" + network.getString("name"));
					if(canCallSystemEventForEachNetwork(event))
					{
						BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "called event: "+event+" for class: "+ntw.getSimpleName());
						Method mtd = ntw.getMethod(event);
						mtd.invoke(ntw);
					}
                }
                catch( Exception e)
				{
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "failed calling event: " + event + " for class: " + network.getString("name") + " for reason: " + e.toString());
                }
            }
        }
        catch(Exception e)
		{
            Log.w(LOG_TAG, "failed calling event: " + event + " for json error: " + e);
        }
    }

    /**
     * Filters replayed lifecycle events: while isFirstConsentSession is set and the stored
     * first-session flag already reads false, onCreate, onStart and onResume are refused. Any
     * other event, and any call outside that state, is allowed.
     */
    private static boolean canCallSystemEventForEachNetwork(String event)
	{
		if(isFirstConsentSession)
        {
            boolean isFirstRun = firstRunAfterConsent();
            if(!isFirstRun && event.equals("onCreate"))
            {
                BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onCreate has already been called for the network");
                return false;
            }
            else if (!isFirstRun && event.equals("onStart"))
            {
                BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onStart has already been called for the network");
                return false;
            }
            else if (!isFirstRun && event.equals("onResume"))
            {
                BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onResume has already been called for the network");
                return false;
            }
        }
        return true;
    }

	/**
	 * Picks the next untried network. 'percent' makes a weighted random draw over the untried
	 * ranks: with ranks 50, 30 and 20 and a draw of 65, it skips [0,50), matches [50,80) and
	 * returns the second network. 'priority' returns the first untried network in list order,
	 * which Collections.sort set at parse time. Any other rank type, an empty list, or a list
	 * where every network was tried yields null, which loadPlacement treats as all networks
	 * failed.
	 */
	private static BBBNetwork getNextNetwork(List<BBBNetwork> networks, String rankType)
	{
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "getNextNetwork");
		if(rankType.equalsIgnoreCase("percent"))
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "RankType is percentage");
			int totalRank = 0;
			for(BBBNetwork n : networks)
			{
				if(!n.loadAttempted)
				{
					totalRank += n.rank;
				}
			}
			int currentRank = 0;
			// Math.random is below 1, so the draw runs from 0 to totalRank - 1 and falls in
			// exactly one untried range when the total is positive and no rank is negative; with a
			// total of 0, no range matches.
			int rngNetwork = (int)(Math.random() * totalRank);
			for(BBBNetwork n : networks)
			{
				if(!n.loadAttempted)
				{
					if((rngNetwork>=currentRank) && (rngNetwork<currentRank+n.rank))
					{
						BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"getNextNetwork returning: "+n.name);
						return n;
					}
					currentRank += n.rank;
				}
			}
		}
		else if(rankType.equalsIgnoreCase("priority"))
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "RankType is priority");
			for(int x = 0; x < networks.size(); x++)
			{
				if(!networks.get(x).loadAttempted)
				{
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"getNextNetwork: "+networks.get(x).name);
					return networks.get(x);
				}
			}

		}
		return null;
	}

	/**
	 * Names match case-insensitively and the first match wins. The loop runs over a snapshot of
	 * the copy-on-write list, so a parse adding entries at the same time does not disturb it.
	 */
	private static Placement getPlacementFromString(String pls)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"getPlacementFromString: "+pls);

		for (Placement placement : placements)
		{
			if(placement.name.equalsIgnoreCase(pls))
			{
				BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG,"found placement: "+pls);
				return placement;
			}
		}
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Placement not found. Returning Null ");
		return null;
	}

	/**
	 * Converts a count and unit to milliseconds, with minutes as the base: any unit other than
	 * hour, day or week, 'minute' included, is taken as minutes. Examples: 30 minute gives
	 * 1,800,000, 2 hour gives 7,200,000, and 1 week gives 604,800,000. A value of 0 or less, or a
	 * null unit, gives 0, which turns the limit off.
	 */
	private static long getValueInMs(int value, String unit)
	{
		long ms = 0;
		if(value > 0 && unit != null)
		{
			ms = 1000*60*value;

			switch (unit)
			{
				case "hour":
				{
					ms *= 60;
					break;
				}
				case "day":
				{
					ms *= 60;
					ms *= 24;
					break;
				}
				case "week":
				{
					ms *= 60;
					ms *= 24;
					ms *= 7;
					break;
				}
			}
		}
		return ms;
	}

	/**
	 * Clears loadAttempted on every network so the next cycle can pick any of them; called when a
	 * cycle ends in success or in final failure.
	 */
	private static void resetLoadStatusOfNetworks(List<BBBNetwork> networks)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"resetLoadStatusOfNetworks");
		for (BBBNetwork network : networks)
		{
			network.loadAttempted = false;
		}
	}

	/**
	 * Parses the mediation JSON into Placement objects and appends them to placements, so the list
	 * should be empty first, as getMediationData checks before it starts the fetch. Expected
	 * shape: uaid, mediationid, and a mediation array whose entries give placement, type, an
	 * optional timeout, frequency and capping arrays of {value, unit}, and networks with name,
	 * rank, an optional type and params. Returns true on a full parse, after sending
	 * grantDataConsent to the networks.
	 */
	private static boolean loadPlacementsFromJSON(String jsonData)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"loadPlacementsFromJSON");
		if(jsonData == null || jsonData.isEmpty())
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "loadMediation: null or empty jsonData");
			return false;
		}

		BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG,"loadPlacementsFromJSON: "+jsonData);

		// Runs before parsing, so the lifecycle replay after a new consent is posted to the UI
		// thread whether or not the JSON proves valid.
		checkFirstRunAfterConsent();
		try
		{
			JSONObject jsonObj = new JSONObject(jsonData);
			if (jsonObj != null)
			{
				uaID = jsonObj.getString("uaid");
				mediationID = jsonObj.getString("mediationid");

				JSONArray mediation = jsonObj.getJSONArray("mediation");

				// One stamp shared by every placement and network of this parse; the callbacks
				// compare it to tell current networks from those created by an earlier parse.
				long timeCreated = System.currentTimeMillis();

				Placement p;
				JSONArray networks;
				JSONObject placement;

				for (int x = 0; x < mediation.length(); x++) {
					placement = mediation.getJSONObject(x);
					p = new Placement();
					p.name = placement.getString("placement");
					p.rankType = placement.getString("type");
					p.loadedNetwork = null;
                    p.autoShow = false;
					p.networks = new ArrayList<BBBNetwork>();
					p.timeCreated = timeCreated;
                    p.timeoutValue = -1;
					p.frequencyInMs = 0;
					p.cappingInMs = 0;
					p.impressionCap = 0;
					p.loadTimeoutTimer = null;

					// timeout is used only when it is a JSON string of digits such as '3000'; a
					// JSON number fails the String cast and, like text that will not parse, leaves
					// timeoutValue at -1.
					if(!placement.isNull(("timeout")))
					{
						BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "Timout settings exist for placement: " + placement.getString("timeout"));
						try
						{
							p.timeoutValue = Long.valueOf((String)placement.get("timeout"));
							BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "Timout settings exist for placement: " + p.timeoutValue);
						}
						catch(Exception e)
						{
							//an exception was thrown so timeout did not get parsed from servers
						}
					}

					if(!placement.isNull("frequency"))
					{
						JSONArray freqArray = placement.getJSONArray("frequency");

						// Only the first element of the frequency array is read; an empty array, a
						// null element or an empty object leaves frequencyInMs at 0, which means
						// no limit.
						if(freqArray.length() > 0 && !freqArray.isNull(0) && freqArray.getJSONObject(0).length() > 0)
						{
							JSONObject freqObj = freqArray.getJSONObject(0);
							if(!freqObj.isNull("value") && !freqObj.isNull("unit"))
							{
								int frequencyValue = freqObj.optInt("value");
								String frequencyUnit = freqObj.getString("unit");

								if(frequencyValue > 0)
								{
									BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Frequency settings exist for placement: " + p.name);
									p.frequencyInMs = getValueInMs(frequencyValue, frequencyUnit);
								}
								else
								{
									p.frequencyInMs = 0;
								}
							}
						}
						else
						{
							p.frequencyInMs = 0;
						}
					}

					if(!placement.isNull("capping"))
					{
						JSONArray capArray = placement.getJSONArray("capping");

						if(capArray.length() > 0 && !capArray.isNull(0) && capArray.getJSONObject(0).length() > 0)
						{
							JSONObject capObj = capArray.getJSONObject(0);
							if(!capObj.isNull("value") && !capObj.isNull("unit"))
							{
								// For capping, value is the impression count and the window is one
								// unit long: {value: 3, unit: 'day'} allows 3 impressions per
								// 86,400,000 ms. A value of 0 or less turns capping off.
								p.impressionCap = capObj.optInt("value");
								String cappingUnit = capObj.getString("unit");

								if(p.impressionCap > 0)
								{
									BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Capping settings exist for placement: " + p.name);
									p.cappingInMs = getValueInMs(1, cappingUnit);

									isCapTimerExpired(p.name);
								}
								else
								{
									p.impressionCap = 0;
									p.cappingInMs = 0;
								}
							}
						}
					}
					networks = placement.getJSONArray("networks");

					for (int y = 0; y < networks.length(); y++)
					{
						JSONObject network = networks.getJSONObject(y);
						String networkName = network.getString("name");
						int networkRank = network.getInt("rank");
						// The network type defaults to interstitial and is passed in upper case,
						// e.g. 'rewarded' becomes 'REWARDED'.
						String networkType = network.optString("type", "interstitial");
						HashMap<String, String> params = new HashMap<String, String>();

						if (network.has("params"))
						{
							JSONObject paramsJSON = network.getJSONObject("params");

							Iterator<String> keys = paramsJSON.keys();

							while (keys.hasNext())
							{
								String key = keys.next();
								// getString turns non-string values into text, so every param
								// reaches the network as a string.
								String value = paramsJSON.getString(key);
								params.put(key, value);
							}
						}

						try
						{
							BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Attempting to initialize new network: "+networkName);
							// The class 'com.dradavex.ads.BBB' plus the network name must exist
							// and have a public no-argument constructor; if it cannot be created,
							// the error is logged and the placement goes on without that network.
							BBBNetwork n = (BBBNetwork)Class.forName("com.dradavex.ads.BBB" + networkName).newInstance();
							BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Network parameters: placement: " + p.name + " rank: " + networkRank + " user ID: " + userID + " type: " + networkType.toUpperCase());
							if (n != null)
							{
								// The network gets the placement's timeoutValue, the shared
								// timeCreated stamp and the current userID, so setUserId must run
								// before parsing, as getMediationData does.
								n.init(networkName, p.name, p.timeoutValue, timeCreated, networkRank, userID, networkType.toUpperCase(), params);
								p.networks.add(n);
							}
							else
							{
								Log.e(LOG_TAG, "Network Object was null and could not be initialized: " + networkName);
							}
						}
						catch(Exception e)
						{
							Log.e(LOG_TAG, "Network: " + networkName + " failed to initialize, " + e.toString());
						}
					}
					// Sorting uses BBBNetwork's natural order, and priority mode relies on the
					// order that results.
					Collections.sort(p.networks);
					placements.add(p);
				}
				// Sent after every placement is built, even if some networks failed to initialise.
				callSystemEventForEachNetwork("grantDataConsent");
				return true;
			}
			else
			{
				BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "loadMediation: null jsonObj");
				return false;
			}
		}
		catch(JSONException e)
		{
			BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "malformed JSON data in mediation: " + e.toString());
			// A parse error removes the placements added so far, so the cache fallback can start
			// from an empty list.
			placements.clear();
			return false;
		}
	}

	/**
	 * Gives the test overlay each placement name with its network names, in their sorted order.
	 */
	private static List<BBBAdTest.TestPlacementInfo> getTestPlacements()
	{
		ArrayList<BBBAdTest.TestPlacementInfo> testPlacements = new ArrayList<BBBAdTest.TestPlacementInfo>();
		for(int i=0; i<placements.size(); i++)
		{
			ArrayList<String> networkNames = new ArrayList<String>();
			for(int k=0; k<placements.get(i).networks.size(); k++)
			{
				networkNames.add(placements.get(i).networks.get(k).name);
			}
			testPlacements.add(new BBBAdTest.TestPlacementInfo(placements.get(i).name, networkNames));
		}
		return testPlacements;
	}

	/**
	 * Mediation state for one placement. loadedNetwork holds a filled ad that has not been shown
	 * yet, autoShow asks loadSucceeded to show it at once, and loadTimeoutTimer is set only while
	 * a network attempt is in progress.
	 */
	private static class Placement {
		private Timer loadTimeoutTimer;
		public String name;
		public String rankType;
		public int impressionCap;
		public long frequencyInMs;
		public long cappingInMs;
		public long timeoutValue;
		public long timeCreated;
		public BBBNetwork loadedNetwork;
        public boolean autoShow;
        public List<BBBNetwork> networks;

		/**
		 * Schedules a one-shot TimeoutTask after the network's loadTimeoutValue, on a new daemon
		 * Timer thread. It replaces any earlier timer reference without cancelling it, so callers
		 * check isTimerActive first, as loadPlacement does.
		 */
		public void startLoadTimer(BBBNetwork network, String loadParam)
		{
			loadTimeoutTimer = new Timer("load_timeout", true);
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Starting load timer for network: "+network.name+" with placement: "+name+" with timer: "+(network.loadTimeoutValue));
			loadTimeoutTimer.schedule(new TimeoutTask(network, loadParam), network.loadTimeoutValue);
		}

		/**
		 * Cancels the pending timeout and clears the field, which is what marks the placement
		 * idle; returns false when no timer was running.
		 */
		public boolean cancelLoadTimer()
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Cancelling load timer");
			if(loadTimeoutTimer != null)
			{
				loadTimeoutTimer.cancel();
				loadTimeoutTimer = null;
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Load timer successfully cancelled");
				return true;
			}
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Failed to cancel load timer, timer == null");
			return false;
		}

		public boolean isTimerActive()
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Is timer active? " + (loadTimeoutTimer != null));
			return loadTimeoutTimer != null;
		}
	}

	/**
	 * Runs on the Timer's thread, not the UI thread, and turns a missed deadline into a loadFailed
	 * call with MEDIATION_LOAD_TIMEOUT and the original load param, which moves the cycle to the
	 * next network.
	 */
	private static class TimeoutTask extends TimerTask
	{
		private BBBNetwork network;
		private String loadParam;

		public TimeoutTask(BBBNetwork n, String lp)
		{
			network = n;
			loadParam = lp;
		}

		@Override
		public void run()
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Ad network (" + network.name + ") load timed out, trying next available network");
			BBBMediator.loadFailed(network, new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_LOAD_TIMEOUT), loadParam);
		}
	}

	/**
	 * Fetches mediation data off the main thread: it POSTs device and game parameters as a form
	 * body, parses the reply, caches it on success and checks for test mode. If the reply does not
	 * parse, or the request throws, it parses the cached copy instead, and calls mediationFailed
	 * only when both fail.
	 */
	private static class AsyncMediationDataGetter extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params)
		{
			HttpURLConnection connection = null;

			// Rebuilt on each fetch. Example body:
			// 'mv=2&androidID=...&userLocation=...&platform=android' when the game passed
			// 'platform=android'.
			deviceParams = "";
			deviceParams = deviceParams.concat("mv="+MEDIATION_VERSION);
			deviceParams = deviceParams.concat("&androidID="+BBBDeviceDataGrabber.getAndroidID());
			deviceParams = deviceParams.concat("&androidAdID="+BBBDeviceDataGrabber.getAndroidAdvertisingID());
			deviceParams = deviceParams.concat("&gameVersion="+BBBDeviceDataGrabber.getGameVersionName());
			deviceParams = deviceParams.concat("&versionCode="+BBBDeviceDataGrabber.getGameVersionCode());
			deviceParams = deviceParams.concat("&osVersion="+BBBDeviceDataGrabber.getOSVersion());
			deviceParams = deviceParams.concat("&device="+BBBDeviceDataGrabber.getDevice());
			deviceParams = deviceParams.concat("&model="+BBBDeviceDataGrabber.getModel());
			deviceParams = deviceParams.concat("&userLocation="+BBBDeviceDataGrabber.getUserLocation());

			try
			{
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Getting Mediation");
				//Create connection
				URL url = new URL(baseURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				String parameters = deviceParams + (params[0].length() > 0 ? "&" + params[0] : "");
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "mediation parameters: " + parameters);

				byte[] body = parameters.getBytes("UTF-8");
				// Content-Length is the UTF-8 byte count, not the character count, so non-ASCII
				// values still match the body.
				connection.setRequestProperty("Content-Length",	Integer.toString(body.length));

				//Send request
				DataOutputStream wr = new DataOutputStream (connection.getOutputStream());
				wr.write(body);
				wr.flush();
				wr.close();

				//Get Response
				InputStream response = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response));
				String line;
				String result = "";

				// Each line gets a newline added back; JSON parsing ignores the extra whitespace.
				while ((line = reader.readLine()) != null)
				{
					result = result.concat(line + "\n");
				}
				response.close();
				reader.close();

				BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG,"Mediation String recieved: "+result);


				// Stored before parsing; if parsing fails, the fallback below overwrites it with
				// the cached copy.
				networkString = result;

				if(loadPlacementsFromJSON(result))
				{
					BBBAds.mediationSucceeded();

                    BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Caching Ad Network Preferences");

					// Only a reply that parsed is cached, so the fallback reads the last reply
					// that parsed, or an empty string if consent was revoked since.
					SharedPreferences networkCache = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = networkCache.edit();

					editor.putString("bbb.networkCache", result);
					editor.commit();

					try
					{
						JSONObject jsonObj = new JSONObject(result);
						// Any test_mode key, whatever its value, turns on the test overlay and
						// marks the reporter's user as a test user.
						if (jsonObj != null && jsonObj.has("test_mode"))
						{
							BBBAdTest.createUIOverlay(getTestPlacements());
							BBBReporter.setIsTestUser(true);
						}
					}
					catch(JSONException e)
					{
						Log.e(LOG_TAG, "malformed JSON data in mediation: "+e.toString());
					}
				}
				else
				{
					//data is corrupted from server
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Corrupted data from network, trying cached network preferences");
					String cachedData = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE).getString("bbb.networkCache", "");
					networkString = cachedData;
					if(loadPlacementsFromJSON(cachedData))
					{
						BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Mediation succeeded");
						BBBAds.mediationSucceeded();
					}
					else
					{
						BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Corrupted data from network, no cached preferences, mediation failed");
						BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Mediation failed");
						BBBAds.mediationFailed();
					}
				}
			}
			catch(Exception e)
			{
				// Any exception during the request or the handling of its reply takes the same
				// cache fallback.
				BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Failure to recieve network data from server, trying cached network preferences");
				String cachedData = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE).getString("bbb.networkCache", "");
				networkString = cachedData;
				if(loadPlacementsFromJSON(cachedData))
				{
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Mediation succeeded");
					BBBAds.mediationSucceeded();
				}
				else
				{
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Failure to recieve network data from server and cache, mediation failed");
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Mediation failed");
					BBBAds.mediationFailed();
				}
			}
			// Disconnect runs on every path, since both branches above fall through to here.
			if(connection != null)
			{
				connection.disconnect();
			}
			return null;
		}
	}

	/**
	 * Sends one GET for a branded ad impression and only logs the outcome; the response body is
	 * never read. Example: entity 'abc' and timestamp '123' request the base URL followed by
	 * 'abc&sz=1x1&c=123'.
	 */
	private static class AsyncBrandedAdImpressionSender extends AsyncTask<String, Void, Void>
	{

		@Override
		protected Void doInBackground(String... params)
		{
			HttpURLConnection connection = null;

			try
			{
				String parameters = params[0] + "&sz=1x1&c=" + params[1];
				String url = brandedAdBaseURL + parameters;
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Sending branded ad impression to: "+url);
				//Create connection
				URL urlObj = new URL(url);
				connection = (HttpURLConnection) urlObj.openConnection();
				// setFollowRedirects is static and applies to every HttpURLConnection in the
				// process, not only this one.
				HttpURLConnection.setFollowRedirects(true);
				connection.setRequestMethod("GET");

				// HttpURLConnection does not follow redirects between http and https, so one 301
				// or 302 is followed by hand; a second redirect is only logged as a non-200 code.
				if(connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
						|| connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)
				{
					String newURL = connection.getHeaderField("Location");
					connection.disconnect();

					connection = (HttpURLConnection) new URL(newURL).openConnection();
					connection.setRequestMethod("GET");

					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"Redirecting to: "+newURL);
				}

				int responseCode = connection.getResponseCode();
				if(responseCode != HttpURLConnection.HTTP_OK)
				{
					Log.e(LOG_TAG, "Response Code: "+responseCode);
					Log.e(LOG_TAG, "Response Message: "+connection.getResponseMessage());
				}
			}
			catch(Exception e)
			{
				Log.e(LOG_TAG,"Something happened when trying to get the ad URL: "+e.toString()+" stack: ", e);
			}

			if(connection != null)
			{
				connection.disconnect();
			}
			return null;
		}
	}
	/**
	 * Returns the mediation JSON held in memory, loading it from the cache when that is empty;
	 * returns an empty string when neither has anything.
	 */
	public static String getNetworkString()
	{
		if(networkString.equals(""))
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV,LOG_TAG,"Network string == null, getting string from cache");
			networkString = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE).getString("bbb.networkCache", "");
		}

		if(!networkString.equals(""))
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV,LOG_TAG,"Returning Network String");
			return networkString;
		}
		else
		{
			BBBLogger.log(BBBLogger.INFO_LEV,LOG_TAG,"Could not get a Network String");
			return "";
		}
	}

	/**
	 * Parses networkString and returns its networkkeys.networks array, which lists the network
	 * classes for lifecycle forwarding. Any failure, including empty data or a missing key,
	 * returns null; callers read the array inside try blocks, so a null just ends their loop in
	 * the catch.
	 */
	public static JSONArray getNetworksArray()
	{
		JSONArray jsonArray;
		try
		{
			if(networkString.equals(""))
			{
				networkString = getNetworkString();
			}
			JSONObject networkJSON = new JSONObject(networkString);
			jsonArray = networkJSON.getJSONObject("networkkeys").getJSONArray("networks");
			return jsonArray;
		}
		catch(Exception e)
		{
			jsonArray = null;
			BBBLogger.log(BBBLogger.DEBUG_LEV,LOG_TAG,"failed getting the Network array with error: "+e);
		}
		return jsonArray;
	}

}
