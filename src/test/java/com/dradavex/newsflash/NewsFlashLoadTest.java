/*
 * Drives NewsFlash.requestJsonData through the fixture against its server. Each test checks the
 * callback order in heard, the request bodies posted to /ad, and what NewsFlash keeps: ads by
 * index and by id, the placement JSON and the first icon. Cases cover ads without images, start
 * and range, each failure message, withdrawn consent, a request made while one runs, the
 * clear_cache and clear_all flags, and remote images handed to DownloadManager. A fresh fixture is
 * built for each test and its server stopped afterwards.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dradavex.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** NewsFlash loads a placement's ads from the ad server and their images. */
@RunWith(RobolectricTestRunner.class)
public class NewsFlashLoadTest {
	private NewsFlashFixture f;

	@Before
	public void setUp() throws Exception {
		f = new NewsFlashFixture();
	}

	@After
	public void tearDown() {
		f.server.stop();
	}

	@Test
	public void loadStoresTheAdsAndTheirImages() throws Exception {
		f.ready().serve(11, 12, 13);
		assertTrue(f.load("news", "load_images=true"));

		// One image callback per ad index, 0 to 2, then complete.
		assertEquals(Arrays.asList("json news", "image news 0", "image news 1", "image news 2", "complete news"), f.heard);
		// The placement comes first in the posted body, followed by the caller's params.
		assertTrue(f.server.postedTo("/ad").get(0).startsWith("placement=news&load_images=true&"));
		assertTrue(NewsFlash.isPlacementLoaded("news"));
		assertEquals("Title 12", NewsFlash.getNativeAd("news", 1).getTitleText());
		assertEquals("Body 13", NewsFlash.getNativeAdById("news", 13).getMainText());
		assertEquals(3, new JSONObject(NewsFlash.getNativePlacementJson("news")).getJSONArray("ad_list").length());
		// The first icon is the local file of the first ad.
		assertTrue(NewsFlash.getFirstIcon("news").endsWith("NewsFlash/icon11.png"));

		// an ad without images is stored as it is
		JSONObject bare = f.ad(14, null, false);
		bare.remove("image_url");
		bare.remove("icon_url");
		f.server.body = new JSONArray().put(bare).toString();
		// An ad with no images still gets the image callback for its index 0.
		assertTrue(f.load("bare", "load_images=true"));
		assertTrue(f.has("image bare 0"));
		assertEquals(14, NewsFlash.getNativeAd("bare", 0).getUniqueId());
	}

	@Test
	public void startAndRangeLoadOnlyThoseAds() throws Exception {
		f.ready().serve(1, 2, 3, 4, 5);
		// start=2 and range=2 over ids 1 to 5 take indices 2 and 3, ids 3 and 4. They are stored
		// at 0 and 1, so index 2 is null.
		assertTrue(f.load("news", "load_images=true&start=2&range=2"));

		assertEquals(Arrays.asList("json news", "image news 2", "image news 3", "complete news"), f.heard);
		assertEquals(3, NewsFlash.getNativeAd("news", 0).getUniqueId());
		assertEquals(4, NewsFlash.getNativeAd("news", 1).getUniqueId());
		assertNull(NewsFlash.getNativeAd("news", 2));
	}

	@Test
	public void failedRequestsReportJsonFailed() throws Exception {
		NewsFlash.init(f.activity);
		NewsFlash.setDelegate(f);
		// Without consent the load still ends, through jsonFailed.
		assertTrue(f.load("news", ""));
		assertTrue(f.has("jsonFailed news NewsFlash does not have data consent"));

		// The configured flag is cleared after init, so the next request fails as not configured.
		TestSupport.set(NewsFlash.class, "isNewsFlashConfigured", false);
		NewsFlash.giveDataTrackingConsent(true);
		NewsFlash.requestJsonData("news", "");
		assertTrue(f.has("jsonFailed news NewsFlash not configured"));

		f.ready();
		NewsFlash.requestJsonData("", "");
		// An empty placement leaves two spaces between "jsonFailed" and the message.
		assertTrue(f.has("jsonFailed  Placement string is empty"));

		f.server.body = "[]";
		assertTrue(f.load("empty", ""));
		// An empty array fails the load even though the request succeeded.
		assertTrue(f.has("jsonFailed empty Response contained no data"));

		f.server.status = 500;
		assertTrue(f.load("broken", ""));
		// A 500 fails the load and leaves the placement not loaded; its message is not checked.
		assertTrue(f.has("jsonFailed broken"));
		assertFalse(NewsFlash.isPlacementLoaded("broken"));
	}

	@Test
	public void consentWithdrawnInALaterSessionIsStoredAndStopsRequests() throws Exception {
		f.ready().serve(1);
		assertTrue(f.load("news", "load_images=true"));
		TestSupport.set(NewsFlash.class, "hasDataConsent", false); // a new process, with consent stored as given

		NewsFlash.giveDataTrackingConsent(false);
		// The preference file is the package name followed by "bbb.data.consent", with the package
		// name as key. The default of true shows false was written.
		assertFalse(f.activity.getSharedPreferences(f.activity.getPackageName() + "bbb.data.consent", 0).getBoolean(f.activity.getPackageName(), true));
		// Withdrawing consent also drops the loaded placement.
		assertFalse(NewsFlash.isPlacementLoaded("news"));
		assertTrue(f.load("later", ""));
		assertTrue(f.has("jsonFailed later NewsFlash does not have data consent"));
		// Only the first load reached the server.
		assertEquals(1, f.server.postedTo("/ad").size());
	}

	@Test
	public void aRequestWhileBusyRunsAfterTheFirst() throws Exception {
		f.ready().serve(1, 2);
		NewsFlash.requestJsonData("first", "load_images=true");
		NewsFlash.requestJsonData("second", "load_images=true");
		assertTrue(TestSupport.waitFor(() -> f.has("complete second")));

		// With two ads served, the first load's json, two image and complete callbacks fill
		// indices 0 to 3, so the second starts at 4.
		assertEquals("complete first", f.heard.get(3));
		assertEquals("json second", f.heard.get(4));
		assertTrue(NewsFlash.isPlacementLoaded("first"));
		assertTrue(NewsFlash.isPlacementLoaded("second"));
	}

	@Test
	public void storedPlacementsAreKeptUntilCleared() throws Exception {
		f.ready().serve(1);
		assertTrue(f.load("a", "load_images=true"));
		assertTrue(f.load("b", "load_images=true"));
		f.heard.clear();

		assertTrue(f.load("a", "load_images=true"));
		// A stored placement loads again from what is kept, sending nothing and only completing.
		assertEquals(Arrays.asList("complete a"), f.heard);
		assertEquals(2, f.server.postedTo("/ad").size());

		f.heard.clear();
		assertTrue(f.load("a", "load_images=true&clear_cache=true"));
		// clear_cache sends a new request for a and keeps b.
		assertEquals(3, f.server.postedTo("/ad").size());
		assertTrue(NewsFlash.isPlacementLoaded("b"));

		f.heard.clear();
		assertTrue(f.load("a", "load_images=true&clear_all=true"));
		assertEquals(4, f.server.postedTo("/ad").size());
		// clear_all sends a new request and also drops b.
		assertFalse(NewsFlash.isPlacementLoaded("b"));
	}

	@Test
	public void remoteImagesWaitForTheDownloadManagerBroadcast() throws Exception {
		// Mounted storage lets remote images go to DownloadManager.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		f.ready();
		// Ad 7 gets no local files, so its images must be downloaded.
		f.server.body = new JSONArray().put(f.ad(7, null, false)).toString();
		NewsFlash.requestJsonData("remote", "load_images=true");
		assertTrue(TestSupport.waitFor(() -> f.has("json remote")));
		assertFalse(f.has("complete remote"));
		DownloadManager dm = (DownloadManager) f.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// One request for the image and one for the icon.
		assertEquals(2, shadowOf(dm).getRequestCount());
		// the download's destination is left for DownloadManager to write; only its folder is made
		java.io.File destination = new java.io.File(shadowOf(shadowOf(dm).getRequest(findRequest(dm))).getDestination().getPath());
		assertFalse(destination.isDirectory());
		assertTrue(destination.getParentFile().isDirectory());

		// DownloadManager announces a finished download (here it downloads nothing); the manifest's receiver hands it to NewsFlash
		long id = findRequest(dm);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		done.setPackage(f.activity.getPackageName());
		f.activity.sendBroadcast(done);
		assertTrue(TestSupport.waitFor(() -> f.has("complete remote")));
		// The request was never marked successful, so index 0's image fails on its status, yet the
		// load still completes.
		assertTrue(f.has("imageFailed remote 0 download manager status"));
	}

	/**
	 * Scans up from 0 to the first id that has a request; callers only call it after requests are
	 * queued.
	 */
	private static long findRequest(DownloadManager dm) {
		for (long id = 0; ; id++) {
			if (shadowOf(dm).getRequest(id) != null) {
				return id;
			}
		}
	}
}
