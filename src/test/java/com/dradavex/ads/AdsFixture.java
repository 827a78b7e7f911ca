/*
 * Builds the state most ad tests start from: it clears the static fields that Robolectric carries
 * between tests, launches the game's MasterPlayerActivity, and pairs it with a NewsFlashFixture
 * whose local server supplies NewsFlash ads. Tests then call mediate to grant consent and load a
 * config from the network cache, serve to choose which ads the server returns, and read what
 * reached the game from the UnityPlayer log through sent, waitForSent and reports. network reaches
 * into the mediator's placements by reflection to fetch one network object.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.Intent;

import com.dradavex.TestSupport;
import com.dradavex.newsflash.NewsFlashFixture;
import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The game's activity with the ad mediation, the local stand-in NewsFlash ad server, and what the game receives. */
public class AdsFixture {
	/** A placements config as the mediation server sends it. */
	public static final String CONFIG = "{\"uaid\":\"ua1\",\"mediationid\":\"med1\","
			+ "\"networkkeys\":{\"networks\":[{\"name\":\"AppLovin\"},{\"name\":\"FacebookAds\"},{\"name\":\"Supersonic\",\"appKey\":\"ss-key\"},{\"name\":\"NewsFlash\"}]},"
			+ "\"mediation\":["
			+ "{\"placement\":\"interstitial\",\"type\":\"priority\",\"capping\":[{\"value\":1,\"unit\":\"day\"}],\"networks\":["
			+ "{\"name\":\"AppLovin\",\"rank\":4,\"params\":{\"placement_id\":\"al1\"}},{\"name\":\"FacebookAds\",\"rank\":3,\"params\":{\"placement_id\":\"fb1\"}},"
			+ "{\"name\":\"Supersonic\",\"rank\":2,\"params\":{\"placement_id\":\"ss1\"}},{\"name\":\"NewsFlash\",\"rank\":1}]},"
			+ "{\"placement\":\"frequent\",\"type\":\"priority\",\"frequency\":[{\"value\":5,\"unit\":\"minute\"}],\"networks\":[{\"name\":\"NewsFlash\",\"rank\":1}]},"
			+ "{\"placement\":\"lottery\",\"type\":\"percent\",\"networks\":[{\"name\":\"AppLovin\",\"rank\":30,\"params\":{\"placement_id\":\"al2\"}},"
			+ "{\"name\":\"FacebookAds\",\"rank\":30,\"params\":{\"placement_id\":\"fb2\"}},{\"name\":\"Supersonic\",\"rank\":30,\"params\":{\"placement_id\":\"ss2\"}},{\"name\":\"NewsFlash\",\"rank\":10}]},"
			+ "{\"placement\":\"slow\",\"type\":\"priority\",\"networks\":[{\"name\":\"NewsFlash\",\"rank\":2,\"params\":{\"timeout\":\"300\"}},{\"name\":\"AppLovin\",\"rank\":1,\"params\":{\"placement_id\":\"al3\"}}]},"
			+ "{\"placement\":\"bare\",\"type\":\"priority\",\"networks\":[{\"name\":\"AppLovin\",\"rank\":1}]},"
			+ "{\"placement\":\"native\",\"type\":\"priority\",\"networks\":[{\"name\":\"AppLovin\",\"rank\":1,\"type\":\"native\",\"params\":{\"placement_id\":\"al4\"}}]}"
			+ "]}";

	/**
	 * Kept so a test can deliver new intents to the running activity.
	 */
	public final ActivityController<MasterPlayerActivity> controller;
	public final MasterPlayerActivity activity;
	public final NewsFlashFixture news;

	public AdsFixture() throws Exception {
		// A null intent lets Robolectric supply its default launch intent.
		this(null);
	}

	/** Drops the static state of earlier tests, then launches the game's activity with this intent. */
	public AdsFixture(Intent intent) throws Exception {
		// NewsFlashFixture.reset clears NewsFlash's own statics; the lines after it do the same
		// for the mediator, the ad test overlay, the native ad manager, the NewsFlash network
		// wrapper and the reporters.
		NewsFlashFixture.reset(null);
		// network() iterates this list, so it is reset to an empty one rather than to null.
		TestSupport.set(BBBMediator.class, "placements", new java.util.concurrent.CopyOnWriteArrayList<Object>());
		for (String field : new String[] { "settings", "adSettings", "consentSettings", "indicatorLayout", "loadingIndicator" }) {
			TestSupport.set(BBBMediator.class, field, null);
		}
		TestSupport.set(BBBMediator.class, "networkString", "");
		TestSupport.set(BBBMediator.class, "hasDataConsent", false);
		TestSupport.set(BBBMediator.class, "isFirstConsentSession", false);
		TestSupport.set(BBBAdTest.class, "grid", null);
		TestSupport.set(BBBAdTest.class, "parentView", null);
		TestSupport.set(BBBAdTest.class, "testModeActive", false);
		TestSupport.set(BBBNativeAdManager.class, "instance", null);
		TestSupport.set(BBBNewsFlash.class, "isNewsFlashConfigured", false);
		((List<?>) TestSupport.get(BBBNewsFlash.class, "nativeWrappers_")).clear();
		((java.util.Map<?, ?>) TestSupport.get(BBBNewsFlash.class, "loadingWrappers_")).clear();
		((List<?>) TestSupport.get(BBBReporter.class, "reporters_")).clear();
		// Level 1 is set before launch, so any level the activity reads from storage at start-up
		// is what a test then sees, as the log level test checks.
		TestSupport.set(BBBLogger.class, "level", 1);
		// Launched only after every reset, so the activity's onCreate starts from cleared statics.
		controller = Robolectric.buildActivity(MasterPlayerActivity.class, intent).setup();
		activity = controller.get();
		news = new NewsFlashFixture(activity);
	}

	/**
	 * commit, not apply, writes the config synchronously, so it is in place before mediation reads
	 * the cache.
	 */
	public void writeCache(String config) {
		activity.getSharedPreferences(activity.getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE)
				.edit().putString("bbb.networkCache", config).commit();
	}

	/** Consent, then mediation data as the game asks for it; the server can't be reached, so the cached config is used. */
	public void mediate(String config) throws Exception {
		// Consent comes first; without it getMediationData sends the game no answer at all.
		BBBMediator.giveDataTrackingConsent(true);
		writeCache(config);
		// Counting earlier answers lets repeated calls wait for a new one: after one failure
		// answers is 1, and the wait ends at 2.
		int answers = sent("mediationSucceeded").size() + sent("mediationFailed").size();
		BBBMediator.getMediationData("user1", "platform=android&game=g", false);
		TestSupport.waitFor(() -> sent("mediationSucceeded").size() + sent("mediationFailed").size() > answers);
		// One more looper pass runs work that the answer posted to the main thread.
		TestSupport.waitFor(() -> true);
	}

	/** Serves NewsFlash ads with these ids and local images, without video. */
	public void serve(int... ids) throws Exception {
		JSONArray ads = new JSONArray();
		for (int id : ids) {
			// Each ad gets its own link per id and local images; removing the video entry leaves
			// it with no video.
			JSONObject ad = news.ad(id, "https://game.example/" + id, true);
			ad.getJSONObject("advertiser_data").remove("video");
			ads.put(ad);
		}
		// Replaces the whole reply, so each call sets the full list that the next ad request gets.
		news.server.body = ads.toString();
	}

	/** What the game received through one method, oldest first. */
	public static List<String> sent(String method) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
			// Game messages are logged as "UnityAdManager|method|payload";
			// "UnityAdManager|adDidLoad|interstitial&NewsFlash" gives "interstitial&NewsFlash" for
			// adDidLoad.
			String prefix = "UnityAdManager|" + method + "|";
			if (item.msg.startsWith(prefix)) {
				out.add(item.msg.substring(prefix.length()));
			}
		}
		return out;
	}

	public static boolean waitForSent(String method, String text) throws InterruptedException {
		// Matches the whole payload, so "interstitial&NewsFlash" won't match a payload with more
		// fields.
		return TestSupport.waitFor(() -> sent(method).contains(text));
	}

	/** The reports the game received, as JSON. */
	public static List<JSONObject> reports(String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		try {
			for (String s : sent("sendReport")) {
				// A report payload starts with its type and "&"; the JSON begins at the first
				// "&{", and the +1 keeps its brace, so "ad_report&{\"event\":\"load\"}" yields
				// {"event":"load"}.
				if (s.startsWith(type + "&")) {
					out.add(new JSONObject(s.substring(s.indexOf("&{") + 1)));
				}
			}
		} catch (org.json.JSONException e) {
			// A malformed report fails the test at once instead of being skipped.
			throw new RuntimeException(e);
		}
		return out;
	}

	/** The network object the mediation made for a placement. */
	public static BBBNetwork network(String placement, String name) throws Exception {
		for (Object p : (List<?>) TestSupport.get(BBBMediator.class, "placements")) {
			// getField finds only public fields, so networks must stay public on the placement
			// class.
			java.lang.reflect.Field f = p.getClass().getField("networks");
			f.setAccessible(true);
			for (BBBNetwork n : (List<BBBNetwork>) f.get(p)) {
				if (n.placement.equals(placement) && n.name.equals(name)) {
					return n;
				}
			}
		}
		// Null when no placement holds a network with that name.
		return null;
	}
}
