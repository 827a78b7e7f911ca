/*
 * Builds a Robolectric activity, clears NewsFlash's static state, and points NewsFlash's ad, asset
 * and report urls at a new AdServer. It implements both delegate interfaces and records every
 * callback as a short string in heard. onImageDataDownloadComplete and onLoadComplete both record
 * "complete placement", so one load helper serves NewsFlash and CrossPromo. Tests call ready to
 * init, consent and set the delegate, serve to set the server's body, and load to request a
 * placement and wait for its end. Tests stop the server in tearDown.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.view.View;

import com.dradavex.AdServer;
import com.dradavex.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** NewsFlash set up as the game sets it up, against the local stand-in ad server, with a delegate that records what it hears. */
public class NewsFlashFixture implements NewsFlashDelegate, CrossPromoDelegate {
	/**
	 * Callbacks are added from whatever thread NewsFlash calls on. The synchronized list and the
	 * lock in has keep adds and iteration apart.
	 */
	public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	public final Activity activity;
	public final AdServer server;

	public NewsFlashFixture() throws Exception {
		// reset runs as the argument, so statics are cleared before the other constructor sets the
		// urls.
		this(reset(Robolectric.buildActivity(Activity.class).setup().get()));
	}

	/** For an activity made after reset. */
	public NewsFlashFixture(Activity activity) throws Exception {
		this.activity = activity;
		server = new AdServer();
		NewsFlash.setBaseURL(server.url("/ad"));
		NewsFlash.setAssetURL(server.url("/assets/"));
		// The report url is set through reflection on the field.
		TestSupport.set(NewsFlash.class, "reportingURL", server.url("/report"));
	}

	/** Drops the NewsFlash state that earlier tests left. */
	public static Activity reset(Activity activity) {
		TestSupport.reset();
		// Consent, busy and configured flags go back to false so no earlier test's load or consent
		// carries over.
		for (String field : new String[] { "hasDataConsent", "busy", "isNewsFlashConfigured" }) {
			TestSupport.set(NewsFlash.class, field, false);
		}
		// The pending request, activity and delegate references are dropped as well.
		for (String field : new String[] { "consentSettings", "nextUp", "activity", "delegate" }) {
			TestSupport.set(NewsFlash.class, field, null);
		}
		// The shared native ad store is emptied too, since it outlives each test.
		NativeAdManager.getInstance().clearAllNativeAds();
		return activity;
	}

	/** init, consent and the delegate, as the game calls them. */
	public NewsFlashFixture ready() {
		NewsFlash.init(activity);
		NewsFlash.giveDataTrackingConsent(true);
		NewsFlash.setDelegate(this);
		return this;
	}

	/** An ad as the server sends it; its images are put in the app's NewsFlash folder when local is true. */
	public JSONObject ad(int id, String clickUrl, boolean local) throws Exception {
		// Each field is derived from the id, so tests can tell ads apart by it.
		JSONObject data = new JSONObject().put("id", id).put("call_to_action", "Play " + id)
				.put("report_params", "ad=" + id).put("video", new JSONObject().put("url", "https://video.example/" + id));
		if (clickUrl != null) {
			data.put("click_url", clickUrl);
		}
		if (local) {
			File dir = new File(activity.getFilesDir(), "NewsFlash");
			dir.mkdirs();
			// Writes a 4x4 main image and a 2x2 icon under the names image_url and icon_url give.
			// For id 11 that is main11.png and icon11.png, which is why icon paths end in
			// NewsFlash/icon11.png.
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "main" + id + ".png"));
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "icon" + id + ".png"));
		}
		// Title and body are "Title id" and "Body id"; the id and click url sit inside
		// advertiser_data.
		return new JSONObject().put("title", "Title " + id).put("body", "Body " + id)
				.put("image_url", "main" + id + ".png").put("icon_url", "icon" + id + ".png").put("advertiser_data", data);
	}

	/** Serves ads with these ids, all with local images and a web click url. */
	public void serve(int... ids) throws Exception {
		JSONArray ads = new JSONArray();
		for (int id : ids) {
			ads.put(ad(id, "https://game.example/" + id, true));
		}
		// The body is a JSON array of the ads and replaces whatever was served before.
		server.body = ads.toString();
	}

	/** Requests a placement and waits until the load ends. */
	public boolean load(String placement, String params) throws Exception {
		NewsFlash.requestJsonData(placement, params);
		// Ends on either complete or jsonFailed for the placement, and is false only if waitFor
		// gives up.
		return TestSupport.waitFor(() -> has("complete " + placement) || has("jsonFailed " + placement));
	}

	/** A view of the activity's window, by its id's name. */
	public View view(String name) {
		// Looks the id up by name in the app's package and searches the activity's window for it.
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/**
	 * Matches by prefix, so a check can leave out the rest of the recorded text.
	 */
	public boolean has(String prefix) {
		synchronized (heard) {
			for (String h : heard) {
				if (h.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	public void onDismissed(String reason, JSONObject info) { heard.add("dismissed " + reason + " " + info); }
	public void onAdClicked(String reason, JSONObject info) { heard.add("clicked " + reason + " " + info); }
	public void onShowSucceeded(String reason, JSONObject info) { heard.add("shown " + reason + " " + info); }
	public void onShowFailed(String reason, JSONObject info) { heard.add("showFailed " + reason + " " + info); }
	public void onHandleIntent(String data) { heard.add("intent " + data); }
	public void onJsonDataDownloaded(String placement) { heard.add("json " + placement); }
	public void onJsonDataFailed(String placement, String error) { heard.add("jsonFailed " + placement + " " + error); }
	public void onImageDataDownloaded(String placement, int index) { heard.add("image " + placement + " " + index); }
	public void onImageDataFailed(String placement, int index, String error) { heard.add("imageFailed " + placement + " " + index + " " + error); }
	public void onImageDataDownloadComplete(String placement) { heard.add("complete " + placement); }

	public void onDataSucceeded(String placement) { heard.add("data " + placement); }
	public void onDataFailed(String placement, String error) { heard.add("dataFailed " + placement + " " + error); }
	public void onLoadSucceeded(String placement, int index) { heard.add("loaded " + placement + " " + index); }
	public void onLoadComplete(String placement) { heard.add("complete " + placement); }
	public void onLoadFailed(String placement, int index, String error) { heard.add("loadFailed " + placement + " " + index + " " + error); }
	public void onClicked(String placement, JSONObject info) { heard.add("clicked " + placement + " " + info); }
	public void onDeepLink(String data) { heard.add("intent " + data); }
}
