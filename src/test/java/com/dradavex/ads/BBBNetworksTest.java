/*
 * Runs the ads layer under Robolectric against an AdsFixture that serves NewsFlash ads 71 and 72
 * and completes one mediation with the shared config before each test. Tests call the network
 * adapters' SDK callback methods directly. They then read what the mediator told the game through
 * the fixture's sent and waitForSent helpers, and the JSON it posted through reports. Remote
 * native images are driven by hand-built DOWNLOAD_COMPLETE broadcasts. The branded impression is
 * caught by a loopback socket installed as an HTTP proxy through the default ProxySelector.
 * tearDown stops the current fixture's server, and one test swaps the fixture mid-way.
 */
package com.dradavex.ads;

import static com.dradavex.ads.AdsFixture.network;
import static com.dradavex.ads.AdsFixture.reports;
import static com.dradavex.ads.AdsFixture.sent;
import static com.dradavex.ads.AdsFixture.waitForSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinAd;
import com.dradavex.TestSupport;
import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.model.Placement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Native ads, the branded impression, network lifecycle, and each network adapter. */
@RunWith(RobolectricTestRunner.class)
public class BBBNetworksTest {
	/**
	 * Rebuilt in setUp for each test. aNetworkTakesTheBackPressFromTheActivity replaces it with a
	 * second fixture, so tearDown stops whichever one is current.
	 */
	private AdsFixture f;

	@Before
	public void setUp() throws Exception {
		f = new AdsFixture();
		// Ads 71 and 72 are served, so the news placement's first title is "Title 71" and show by
		// index 1 reports id 72.
		f.serve(71, 72);
		// Mediation runs after serve so placements already have their networks.
		// configuredNetworksFailWithTheirOwnCodes counts this run as the first mediationSucceeded.
		f.mediate(AdsFixture.CONFIG);
	}

	@After
	public void tearDown() {
		// After the fixture swap, the first fixture's server was already stopped inside the test,
		// and this stops the second one.
		f.news.server.stop();
	}

	/**
	 * Uses one url for both image and icon, so a remote url yields two DownloadManager requests,
	 * which the remote tests expect. Impression tracking points at the fixture server so the
	 * report request can be seen arriving.
	 */
	private AppLovinNativeAd nativeAd(final String image) {
		return new AppLovinNativeAd() {
			public String getTitle() { return "Native title"; }
			public String getDescriptionText() { return "Native text"; }
			public String getImageUrl() { return image; }
			public String getIconUrl() { return image; }
			public String getCtaText() { return "Get"; }
			public String getImpressionTrackingUrl() { return f.news.server.url("/impression"); }
			public String getClickUrl() { return "https://advertiser.example/app"; }
		};
	}

	@Test
	public void nativeAdsReachTheGameAndReportBack() throws Exception {
		// With nothing handed over yet, the load fails as "native&&101": an empty network name and
		// code 101.
		BBBMediator.loadPlacement("native", "");
		assertTrue(sent("adDidFailLoad").contains("native&&101"));

		// the SDK hands over an ad whose images are on the device
		((BBBAppLovin) network("native", "AppLovin")).onNativeAdsLoaded(Arrays.asList(nativeAd("file:///data/ad.png")));
		assertTrue(sent("adDidLoad").contains("native&AppLovin"));
		// The placement JSON holds the ads in an ad_list array, and its first entry carries the id
		// used for reporting.
		JSONObject ad = new JSONObject(BBBMediator.getNativePlacementJson("native")).getJSONArray("ad_list").getJSONObject(0);
		assertEquals("Native title", ad.getString("title"));
		// A second read returns an empty string, so the JSON is given out once per load.
		assertEquals("", BBBMediator.getNativePlacementJson("native"));

		BBBMediator.reportNativeAdImpression(ad.getInt("id"), "native");
		// The impression goes out asynchronously to the ad's tracking url, so the test waits for
		// the server to record it.
		assertTrue(TestSupport.waitFor(() -> f.news.server.requests.contains("/impression ")));
		BBBMediator.reportNativeAdClick(ad.getInt("id"), "native");
		// A click starts an activity whose data is the ad's click url.
		assertEquals("https://advertiser.example/app", shadowOf(f.activity).getNextStartedActivity().getDataString());

		// NewsFlash's own placements answer when the native manager has none
		BBBNewsFlash.loadNewsFlash("news", "");
		assertTrue(waitForSent("imageDataDownloadComplete", "news"));
		assertEquals("Title 71", new JSONObject(BBBMediator.getNativePlacementJson("news")).getJSONArray("ad_list").getJSONObject(0).getString("title"));
	}

	/** The native placement loads an ad whose images DownloadManager is to fetch. */
	private DownloadManager loadRemoteNativeAd() throws Exception {
		// With external storage marked as mounted, the ad's https image url leads to
		// DownloadManager requests rather than a direct file read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BBBMediator.loadPlacement("native", "");
		((BBBAppLovin) network("native", "AppLovin")).onNativeAdsLoaded(Arrays.asList(nativeAd("https://cdn.example/ad.png")));
		return (DownloadManager) f.activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
	}

	@Test
	public void remoteNativeImagesWaitForTheDownloadBroadcast() throws Exception {
		DownloadManager dm = loadRemoteNativeAd();
		// Image and icon share one url but each gets its own request.
		assertEquals(2, shadowOf(dm).getRequestCount());
		// The count is taken first, so the report for this broadcast is read at index
		// reportsBefore.
		int reportsBefore = reports("ad_report").size();

		// DownloadManager downloads nothing here: the broadcast reaches BBBNativeAdManager through the manifest's receiver
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
		// The package makes the broadcast explicit, so the manifest's receiver gets it.
		done.setPackage(f.activity.getPackageName());
		f.activity.sendBroadcast(done);
		assertTrue(TestSupport.waitFor(() -> reports("ad_report").size() > reportsBefore));
		// Download id 0 was never marked successful by the shadow, so the native manager reports
		// code 301.
		assertEquals(301, reports("ad_report").get(reportsBefore).getInt("code"));
	}

	@Test
	public void downloadedNativeImagesAreReadWhole() throws Exception {
		DownloadManager dm = loadRemoteNativeAd();
		// One file with known bytes becomes the destination of both requests.
		java.io.File file = new java.io.File(f.activity.getCacheDir(), "downloaded.png");
		java.nio.file.Files.write(file.toPath(), "image bytes".getBytes());
		// ShadowDownloadManager's static queueCounter holds the last id it queued. The loop takes
		// last - 1 and last, the image and icon requests of this load.
		long last = (Long) TestSupport.get(org.robolectric.shadows.ShadowDownloadManager.class, "queueCounter");
		for (long id = last - 1; id <= last; id++) {
			DownloadManager.Request request = shadowOf(dm).getRequest(id);
			request.setDestinationUri(android.net.Uri.fromFile(file));
			// Marked successful, so the manager reads the destination file rather than failing the
			// image.
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
			f.activity.sendBroadcast(done.setPackage(f.activity.getPackageName()));
		}
		// The ad is reported loaded only after both downloads have been announced.
		assertTrue(waitForSent("adDidLoad", "native&AppLovin"));
		// All 11 bytes of "image bytes" come back, showing the file is read to its end.
		assertEquals("image bytes", new String(BBBMediator.getNativeMainImgData("native")));
	}

	@Test
	public void adapterCallbacksAnswerTheGame() throws Exception {
		// The same ad instance goes to every callback below.
		AppLovinAd ad = () -> "VIDEO";
		BBBAppLovin appLovin = (BBBAppLovin) network("interstitial", "AppLovin");
		appLovin.adReceived(ad);
		// The show is asked for before adDisplayed arrives, as the SDK would order it.
		BBBMediator.showPlacement("interstitial", "", true, false);
		appLovin.adDisplayed(ad);
		appLovin.videoPlaybackBegan(ad);
		// A play to 100 percent marked complete counts as a full view, so the first hide dismisses
		// normally.
		appLovin.videoPlaybackEnded(ad, 100, true);
		appLovin.adHidden(ad);
		appLovin.adClicked(ad);
		// a video closed before its end is no complete view
		appLovin.videoPlaybackBegan(ad);
		appLovin.videoPlaybackEnded(ad, 40, false);
		appLovin.adHidden(ad);
		assertEquals("interstitial&AppLovin", sent("adDidLoad").get(0));
		assertEquals("interstitial&AppLovin", sent("adDidShow").get(0));
		assertEquals("interstitial&AppLovin", sent("adDidDismiss").get(0));
		// Only one dismiss is sent: the second hide follows an incomplete view and becomes the
		// APP207 show failure checked next.
		assertEquals(1, sent("adDidDismiss").size());
		assertEquals("interstitial&AppLovin&", sent("adWasClicked").get(0));
		// Messages are placement, network and code joined by "&". A click carries an empty
		// trailing code.
		assertEquals("interstitial&AppLovin&APP207", sent("adDidFailShow").get(0));
		// the ad that was shown is not shown again
		appLovin.show("");
		// The repeated show fails with APP204.
		assertEquals("interstitial&AppLovin&APP204", sent("adDidFailShow").get(1));

		BBBFacebookAds facebook = (BBBFacebookAds) network("lottery", "FacebookAds");
		facebook.onAdLoaded(new InterstitialAd(f.activity, "fb2"));
		facebook.onInterstitialDisplayed(null);
		facebook.onAdClicked(null);
		facebook.onInterstitialDismissed(null);
		// A rewarded-video close after the interstitial's dismiss ends in adDidFailShow with
		// FAC207.
		facebook.onRewardedVideoClosed();
		assertTrue(sent("adDidLoad").contains("lottery&FacebookAds"));
		assertTrue(sent("adDidShow").contains("lottery&FacebookAds"));
		assertTrue(sent("adWasClicked").contains("lottery&FacebookAds&"));
		assertTrue(sent("adDidDismiss").contains("lottery&FacebookAds"));
		assertTrue(sent("adDidFailShow").contains("lottery&FacebookAds&FAC207"));

		// Rewarded-video callbacks given to the interstitial placement's Supersonic adapter still
		// produce adDidShow and adDidDismiss for it.
		BBBSupersonic supersonic = (BBBSupersonic) network("interstitial", "Supersonic");
		supersonic.onInterstitialAdReady();
		supersonic.onRewardedVideoAdOpened();
		supersonic.onRewardedVideoAdRewarded(new Placement("reward"));
		supersonic.onRewardedVideoAdClosed();
		supersonic.onInterstitialAdClicked();
		assertTrue(sent("adDidLoad").contains("interstitial&Supersonic"));
		assertTrue(sent("adDidShow").contains("interstitial&Supersonic"));
		assertTrue(sent("adDidDismiss").contains("interstitial&Supersonic"));
		assertTrue(sent("adWasClicked").contains("interstitial&Supersonic&"));
	}

	@Test
	public void configuredNetworksFailWithTheirOwnCodes() throws Exception {
		// a second mediation: IronSource is set up now, and fails the load with its own error
		BBBMediator.getMediationData("user1", "platform=android", true);
		// Two successes are needed because setUp's mediation already sent the first.
		assertTrue(TestSupport.waitFor(() -> sent("mediationSucceeded").size() == 2));
		// With NewsFlash marked unconfigured it cannot answer the load, so every network is tried
		// and the load fails.
		TestSupport.set(BBBNewsFlash.class, "isNewsFlashConfigured", false);
		BBBMediator.loadPlacement("interstitial", "");
		assertTrue(waitForSent("adDidFailLoad", "interstitial&&101"));
		JSONObject load = reports("ad_report").get(0);
		// Entries of attempted keep the order they were tried in. Index 2 holds the network error
		// as the string "509", and index 3 holds an int code of 205.
		assertEquals("509", load.getJSONArray("attempted").getJSONObject(2).getString("errorCode"));
		assertEquals(205, load.getJSONArray("attempted").getJSONObject(3).getInt("code"));

		BBBMediator.loadPlacement("bare", "");
		assertTrue(waitForSent("adDidFailLoad", "bare&&101"));
		// A placement named "bare" reports code 202 for its only attempt.
		assertEquals(202, reports("ad_report").get(1).getJSONArray("attempted").getJSONObject(0).getInt("code"));
	}

	@Test
	public void newsFlashCalledDirectlyReportsToLoisLane() throws Exception {
		BBBNewsFlash.loadNewsFlash("news", "");
		assertTrue(waitForSent("imageDataDownloadComplete", "news"));
		// The first news_report is the load, with code 213.
		JSONObject load = reports("news_report").get(0);
		assertEquals("load", load.getString("event"));
		assertEquals(213, load.getInt("code"));

		BBBNewsFlash.showNewsFlashByIndex("news", 1);
		// Index 1 is the second served ad, id 72.
		assertEquals("72", reports("news_report").get(1).getString("id"));
		// The close button sends the dismiss report.
		f.news.view("fullscreenview_portrait_closeBtn").performClick();
		assertEquals("dismiss", reports("news_report").get(2).getString("event"));

		BBBNewsFlash.showNewsFlashById("news", 71);
		assertEquals("71", reports("news_report").get(3).getString("id"));
		BBBNewsFlash.reportNativeAdClick(71, "news");
		assertEquals("clicked", reports("news_report").get(4).getString("event"));
		// Called directly, NewsFlash reports only through news_report; the mediator tells the game
		// no adDidShow.
		assertTrue(sent("adDidShow").isEmpty());

		// a second placement asked for at once: each load is reported under its own placement
		BBBNewsFlash.loadNewsFlash("first", "");
		BBBNewsFlash.loadNewsFlash("second", "");
		assertTrue(waitForSent("imageDataDownloadComplete", "second"));
		// Reports 5 and 6 follow the request order, each under its own placement name.
		assertEquals("first", reports("news_report").get(5).getString("placement"));
		assertEquals("second", reports("news_report").get(6).getString("placement"));
	}

	@Test
	public void brandedImpressionIsSentToItsFixedHost() throws Exception {
		// Level 3 lets the messages checked below reach the log.
		BBBLogger.setLevel(3);
		// An empty entity and a null timestamp are each refused with their own log message.
		BBBMediator.sendBrandedAdImpression("", "123");
		BBBMediator.sendBrandedAdImpression("brand", null);
		assertTrue(TestSupport.logged("BBBMediator", "Null or empty string found for entity"));
		assertTrue(TestSupport.logged("BBBMediator", "Null or empty string found for timestamp"));

		// the fixed host is reached through a proxy on this machine, which records the request and refuses the tunnel
		java.net.ServerSocket local = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
		new Thread(() -> {
			try (java.net.Socket client = local.accept()) {
				// Only the request line is kept. The 403 refuses the tunnel, so the HTTPS request
				// goes no further.
				requests.add(new java.io.BufferedReader(new java.io.InputStreamReader(client.getInputStream())).readLine());
				client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (java.io.IOException e) {
				// An accept or read failure is recorded instead of a request line, so the final
				// equality check shows it.
				requests.add(e.toString());
			}
		}).start();
		// Kept so the finally block puts the system selector back for later tests.
		java.net.ProxySelector system = java.net.ProxySelector.getDefault();
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			@Override
			public java.util.List<java.net.Proxy> select(java.net.URI uri) {
				// Only the branded host goes through the local proxy; every other uri connects
				// directly.
				return Arrays.asList(uri.getHost().equals("pubads.g.doubleclick.net")
						? new java.net.Proxy(java.net.Proxy.Type.HTTP, local.getLocalSocketAddress()) : java.net.Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {}
		});
		try {
			BBBMediator.sendBrandedAdImpression("brand", "123");
			assertTrue(TestSupport.waitFor(() -> TestSupport.logged("BBBMediator",
					"Sending branded ad impression to: https://pubads.g.doubleclick.net/gampad/ad?iu=/718/pixeltester/brand&sz=1x1&c=123")));
			assertTrue(TestSupport.waitFor(() -> !requests.isEmpty()));
			// A single CONNECT to port 443 shows the impression is sent over HTTPS.
			assertEquals(Arrays.asList("CONNECT pubads.g.doubleclick.net:443 HTTP/1.1"), requests);
		} finally {
			java.net.ProxySelector.setDefault(system);
			local.close();
		}
	}

	@Test
	public void aNetworkTakesTheBackPressFromTheActivity() throws Exception {
		// With the base config no network takes the back press, so the activity finishes.
		f.activity.onBackPressed();
		assertTrue(f.activity.isFinishing());

		// The first server is stopped here because tearDown only sees the new fixture.
		f.news.server.stop();
		f = new AdsFixture();
		// BackHandler is appended after NewsFlash in the network list. It takes the press, and the
		// activity stays open.
		f.mediate(AdsFixture.CONFIG.replace("{\"name\":\"NewsFlash\"}]}", "{\"name\":\"NewsFlash\"},{\"name\":\"BackHandler\"}]}"));
		f.activity.onBackPressed();
		assertFalse(f.activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheConfiguredNetworks() throws Exception {
		BBBLogger.setLevel(3);
		// Cleared so only messages from the lifecycle calls below are matched.
		ShadowLog.clear();
		// Pause, stop, restart, start and resume, then after a back press pause, stop and destroy.
		// Every network listed below must get each checked event.
		f.controller.pause().stop().restart().start().resume();
		f.activity.onBackPressed();
		f.controller.pause().stop().destroy();
		for (String event : new String[] { "onPause", "onStop", "onStart", "onResume", "onDestroy" }) {
			for (String network : new String[] { "BBBAppLovin", "BBBFacebookAds", "BBBSupersonic", "BBBNewsFlash" }) {
				assertTrue(event + " " + network, TestSupport.logged("BBBMediator", "called event: " + event + " for class: " + network));
			}
		}
		assertTrue(TestSupport.logged("BBBMediator", "onBackPressed"));
		// Supersonic also logs onResume under its own tag.
		assertTrue(TestSupport.logged("BBBSupersonic", "onResume"));

		BBBMediator.completeAction("Tapjoy", "offer");
		// completeAction for Tapjoy with "offer" ends in a logged failure naming the action.
		assertTrue(TestSupport.logged("BBBMediator", "failed to complete action: offer"));
	}
}
