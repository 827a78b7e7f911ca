/*
 * Runs the ad mediator end to end inside the game activity: deep links, consent and its
 * revocation, mediation data from the cache, waterfall and percent loading, showing, clicking,
 * capping and timeouts. Each test builds an AdsFixture, usually grants consent and loads CONFIG
 * through mediate, chooses the NewsFlash ads with serve, then checks the payloads and reports the
 * game received through the UnityPlayer log. Payloads join placement, network and code with "&",
 * so "interstitial&&107" is a failure with no network named.
 */
package com.dradavex.ads;

import static com.dradavex.ads.AdsFixture.reports;
import static com.dradavex.ads.AdsFixture.sent;
import static com.dradavex.ads.AdsFixture.waitForSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradavex.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links, consent, mediation data, and loading and showing placements across networks. */
@RunWith(RobolectricTestRunner.class)
public class BBBMediatorTest {
	private AdsFixture f;

	@After
	public void tearDown() {
		f.news.server.stop();
	}

	@Test
	public void deepLinksAreQueuedAndSentToTheGame() throws Exception {
		f = new AdsFixture();
		BBBMediator.giveDataTrackingConsent(true);
		f.news.server.stop();
		f = new AdsFixture(new Intent(Intent.ACTION_VIEW, Uri.parse("bbb://promo/reward?coins=5")));
		BBBDeepLink.handleDeepLink();
		// The link's path gives the action and its query the params, as strings: coins=5 becomes
		// {"coins":"5"}.
		assertEquals("{\"action\":\"reward\",\"params\":{\"coins\":\"5\"}}", sent("sendDeepLinkMsg").get(0));

		f.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.example/ignored")));
		f.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bbb://promo/open")));
		BBBDeepLink.handleDeepLink();
		// Only the bbb link is sent: the https one before it is ignored, and the second
		// handleDeepLink finds nothing left, leaving two messages in all.
		BBBDeepLink.handleDeepLink();
		assertEquals("{\"action\":\"open\",\"params\":{}}", sent("sendDeepLinkMsg").get(1));
		assertEquals(2, sent("sendDeepLinkMsg").size());
	}

	@Test
	public void consentPersistsAndRevokingClearsMediation() throws Exception {
		f = new AdsFixture();
		BBBMediator.loadPlacement("interstitial", "");
		// Without consent a load fails at once with code 107, and getMediationData below gives no
		// answer of either kind.
		assertEquals("interstitial&&107", sent("adDidFailLoad").get(0));
		BBBMediator.getMediationData("user1", "platform=android", false);
		assertTrue(TestSupport.waitFor(() -> true));
		assertTrue(sent("mediationSucceeded").isEmpty() && sent("mediationFailed").isEmpty());

		f.mediate(AdsFixture.CONFIG);
		assertTrue(BBBMediator.hasPlacement("interstitial"));

		// a restart reads the stored consent
		f.news.server.stop();
		f = new AdsFixture();
		assertTrue(BBBMediator.hasDataConsent);

		f.serve(1);
		f.mediate(AdsFixture.CONFIG);
		BBBMediator.loadPlacement("interstitial", "");
		assertTrue(waitForSent("adDidLoad", "interstitial&NewsFlash"));
		// Raised so the per-network revoke messages checked below are logged.
		BBBLogger.setLevel(3);
		BBBMediator.giveDataTrackingConsent(false);
		for (String network : new String[] {"AppLovin", "FacebookAds", "Supersonic", "NewsFlash"}) {
			assertTrue(TestSupport.logged("BBBMediator", "called event: revokeDataConsent for class: BBB" + network));
		}
		assertTrue(TestSupport.logged("IronSource", "setConsent false"));
		// Revoking reaches every network class in turn and also clears NewsFlash's own consent and
		// loaded ad, the placements, the network string and the cached config.
		assertFalse((Boolean) TestSupport.get(com.dradavex.newsflash.NewsFlash.class, "hasDataConsent"));
		assertFalse(com.dradavex.newsflash.NewsFlash.isPlacementLoaded("interstitial"));
		assertFalse(BBBMediator.hasPlacement("interstitial"));
		assertEquals("", BBBMediator.getNetworkString());
		assertEquals("", f.activity.getSharedPreferences(f.activity.getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE).getString("bbb.networkCache", null));
	}

	@Test
	public void mediationDataComesFromTheCacheWhenTheServerFails() throws Exception {
		f = new AdsFixture();
		// An empty cached config counts as failure: one mediationFailed and no placements.
		f.mediate("");
		assertEquals(1, sent("mediationFailed").size());
		assertFalse(BBBMediator.hasPlacement("interstitial"));

		f.mediate(AdsFixture.CONFIG);
		assertEquals(1, sent("mediationSucceeded").size());
		assertTrue(BBBMediator.hasPlacement("lottery"));
		assertFalse(BBBMediator.hasPlacement("missing"));
		assertTrue(AdsFixture.network("interstitial", "AppLovin") instanceof BBBAppLovin);
		// Four entries, taken from networkkeys; the network string is the raw config text as
		// cached.
		assertEquals(4, BBBMediator.getNetworksArray().length());
		assertEquals(AdsFixture.CONFIG, BBBMediator.getNetworkString());
		assertFalse(BBBAdTest.isActive());

		BBBMediator.clearMediationData();
		assertFalse(BBBMediator.hasPlacement("interstitial"));
	}

	@Test
	public void aPlacementLoadsThroughTheWaterfallAndShows() throws Exception {
		f = new AdsFixture();
		f.serve(61, 62);
		f.mediate(AdsFixture.CONFIG);

		BBBMediator.loadPlacement("interstitial", "");
		// The three higher-ranked networks fail in turn, and NewsFlash, ranked last, loads.
		assertTrue(waitForSent("adDidLoad", "interstitial&NewsFlash"));
		assertTrue(BBBMediator.isPlacementLoaded("interstitial"));
		JSONObject load = reports("ad_report").get(0);
		assertEquals("load", load.getString("event"));
		assertEquals("NewsFlash", load.getString("network"));
		// 213 is the NewsFlash load's code; each failed network in attempted keeps its own error
		// field, a string errorCode for the first and a numeric code for the third.
		assertEquals(213, load.getInt("code"));
		JSONArray attempted = load.getJSONArray("attempted");
		assertEquals(3, attempted.length());
		assertEquals("AppLovin", attempted.getJSONObject(0).getString("network"));
		assertEquals("204", attempted.getJSONObject(0).getString("errorCode"));
		assertEquals("FacebookAds", attempted.getJSONObject(1).getString("network"));
		// IronSource is set up by grantDataConsent, which this first run after consent precedes with onCreate
		assertEquals("Supersonic", attempted.getJSONObject(2).getString("network"));
		assertEquals(205, attempted.getJSONObject(2).getInt("code"));
		// The ad request carries the placement, mv=2, then the query string passed to
		// getMediationData, here platform=android&game=g.
		assertTrue(f.news.server.postedTo("/ad").get(0).startsWith("placement=interstitial&mv=2&platform=android&game=g&load_images=true"));

		BBBMediator.showPlacement("interstitial", "", true, false);
		assertTrue(waitForSent("adDidShow", "interstitial&NewsFlash"));
		// Showing consumes the loaded ad.
		assertFalse(BBBMediator.isPlacementLoaded("interstitial"));
		// Report indices follow event order: load 0, show 1, dismiss 2.
		assertEquals("show", reports("ad_report").get(1).getString("event"));

		f.news.view("fullscreenview_portrait_closeBtn").performClick();
		assertTrue(waitForSent("adDidDismiss", "interstitial&NewsFlash"));
		assertEquals("dismiss", reports("ad_report").get(2).getString("event"));

		// one impression a day: the cap is reached
		assertTrue(BBBMediator.isPlacementLimitReached("interstitial"));
		BBBMediator.loadPlacement("interstitial", "");
		// A capped placement refuses loads with 103; the frequency-limited one below gives 104.
		assertTrue(sent("adDidFailLoad").contains("interstitial&&103"));
	}

	@Test
	public void theActionButtonReportsTheClick() throws Exception {
		f = new AdsFixture();
		f.serve(63);
		f.mediate(AdsFixture.CONFIG);
		// Unlike the interstitial show, these flags bring up a progress bar that stays only until
		// the ad is shown.
		BBBMediator.showPlacement("frequent", "", false, true);
		assertNotNull(f.news.view("progressBar"));
		assertTrue(waitForSent("adDidShow", "frequent&NewsFlash"));
		assertNull(f.news.view("progressBar"));

		f.news.view("fullscreenview_portrait_actionBtn").performClick();
		assertTrue(waitForSent("adWasClicked", "frequent&NewsFlash&"));
		// Second to last, because a further report follows the click as the ad is then dismissed.
		assertEquals("clicked", reports("ad_report").get(reports("ad_report").size() - 2).getString("event"));
		assertTrue(waitForSent("adDidDismiss", "frequent&NewsFlash"));

		// the frequency timer started with the dismissal
		assertTrue(BBBMediator.isPlacementLimitReached("frequent"));
		BBBMediator.loadPlacement("frequent", "");
		assertTrue(sent("adDidFailLoad").contains("frequent&&104"));
	}

	@Test
	public void loadAndShowRefuseWhatTheyCannotDo() throws Exception {
		f = new AdsFixture();
		f.mediate(AdsFixture.CONFIG);

		BBBMediator.loadPlacement("unknown", "");
		assertEquals("unknown&&102", sent("adDidFailLoad").get(0));
		BBBMediator.showPlacement("unknown", "", true, false);
		assertEquals("unknown&&102", sent("adDidFailShow").get(0));
		BBBMediator.showPlacement("interstitial", "", true, false);
		// A known placement with nothing loaded fails to show with 212.
		assertEquals("interstitial&&212", sent("adDidFailShow").get(1));
		// a report finalized with none open is no report, and the later ones are still sent
		int reportsBefore = reports("ad_report").size();
		// Finalizing with no open report for that placement sends nothing, so the count is
		// unchanged.
		BBBReporter.getReporter("ClarkKent").finalizeReport("unknown", "", null);
		assertEquals(reportsBefore, reports("ad_report").size());

		// NewsFlash answers nothing within its 300 ms: the next network is tried
		f.news.server.delayMs = 2000;
		// The 2000 ms delay outlasts the slow placement's 300 ms timeout: NewsFlash, ranked 2, is
		// tried first and gives up with 100, the rank-1 network then fails too, and the placement
		// fails with 101 in one report.
		BBBMediator.loadPlacement("slow", "");
		assertTrue(waitForSent("adDidFailLoad", "slow&&101"));
		assertEquals(reportsBefore + 1, reports("ad_report").size());
		JSONArray attempted = reports("ad_report").get(reports("ad_report").size() - 1).getJSONArray("attempted");
		assertEquals("NewsFlash", attempted.getJSONObject(0).getString("network"));
		assertEquals(100, attempted.getJSONObject(0).getInt("code"));
		assertEquals("AppLovin", attempted.getJSONObject(1).getString("network"));
	}

	@Test
	public void percentRankingTriesEachNetworkOnce() throws Exception {
		f = new AdsFixture();
		f.serve(64);
		f.mediate(AdsFixture.CONFIG);

		BBBMediator.loadPlacement("lottery", "");
		// NewsFlash loads when its turn comes, so at most the other three precede it; with ranks
		// 30, 30, 30 and 10 the order isn't fixed, but no network repeats.
		assertTrue(waitForSent("adDidLoad", "lottery&NewsFlash"));
		JSONObject load = reports("ad_report").get(0);
		String tried = load.getJSONArray("attempted").toString();
		assertTrue(load.getJSONArray("attempted").length() <= 3);
		for (String network : new String[] { "AppLovin", "FacebookAds", "Supersonic" }) {
			// Equal first and last index means the name appears at most once in the attempted
			// JSON.
			assertTrue(tried.indexOf(network) == tried.lastIndexOf(network));
		}
	}

	@Test
	public void reportsAreDroppedWithoutConsent() throws Exception {
		f = new AdsFixture();
		f.mediate(AdsFixture.CONFIG);
		// After revoking, a NewsFlash load fails and no report reaches the game.
		BBBMediator.giveDataTrackingConsent(false);

		BBBNewsFlash.loadNewsFlash("news", "");
		assertTrue(TestSupport.waitFor(() -> !sent("newsFlashJsonDataFailed").isEmpty()));
		assertTrue(sent("sendReport").isEmpty());
	}
}
