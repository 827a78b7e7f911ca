/*
 * Tests BBBTenjin's static lifecycle and event calls through the log lines TenjinSDK writes under
 * "TenjinSDK" with the API key, such as "connect dradavex_tenjin_key". Data consent gates both
 * connecting and events. Consent is stored, so it survives a pause, destroy and create cycle. One
 * test sends a deferred deep link through BBBDeepLink to the game.
 */
package com.dradavex.tenjin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradavex.TestSupport;
import com.dradavex.ads.AdsFixture;
import com.dradavex.ads.BBBDeepLink;
import com.tenjin.android.TenjinSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tenjin attribution, called as MasterPlayerActivity's proxy and by the game. */
@RunWith(RobolectricTestRunner.class)
public class BBBTenjinTest {
	private Activity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Gives BBBTenjin the activity as its context before any other call; the bundle is null.
		BBBTenjin.onCreate(null, activity);
	}

	@After
	public void tearDown() {
		// TenjinSDK keeps the deferred link in a static field, so clearing it keeps one test's
		// link out of the next test.
		TenjinSDK.setDeferredDeeplink(null);
	}

	@Test
	public void resumeConnectsOnlyWithConsent() {
		BBBTenjin.onResume();
		assertTrue(TestSupport.logged("BBBTenjin", "Cannot init, no data consent was given."));
		assertFalse(TestSupport.logged("TenjinSDK", "connect dradavex_tenjin_key"));

		// Consent opts in and connects straight away, with no further onResume needed.
		BBBTenjin.giveDataTrackingConsent(true);
		assertTrue(TestSupport.logged("TenjinSDK", "optIn dradavex_tenjin_key"));
		assertTrue(TestSupport.logged("TenjinSDK", "connect dradavex_tenjin_key"));

		// consent is stored: after a restart, resume connects again
		TestSupport.reset();
		BBBTenjin.onPause();
		BBBTenjin.onDestroy();
		BBBTenjin.onCreate(null, activity);
		// No consent call comes before this resume, so the connect it logs shows consent was read
		// back from storage.
		BBBTenjin.onResume();
		assertTrue(TestSupport.logged("TenjinSDK", "connect dradavex_tenjin_key"));

		// withdrawn while paused: the SDK opts out, and the choice is kept for the next resume
		BBBTenjin.onPause();
		BBBTenjin.giveDataTrackingConsent(false);
		assertTrue(TestSupport.logged("TenjinSDK", "optOut dradavex_tenjin_key"));
		// Clears the log so the assertFalse below looks only at lines written after the resume.
		ShadowLog.clear();
		BBBTenjin.onResume();
		assertFalse(TestSupport.logged("TenjinSDK", "connect dradavex_tenjin_key"));
	}

	@Test
	public void aDeferredDeepLinkReachesTheGame() {
		// BBBDeepLink is created before the link is set and consent is given; handleDeepLink then
		// forwards the result.
		BBBDeepLink.onCreate();
		TenjinSDK.setDeferredDeeplink("bbb://promo/welcome?from=ad");
		BBBTenjin.giveDataTrackingConsent(true);
		BBBDeepLink.handleDeepLink();
		// The path's "welcome" becomes the action and the query "from=ad" becomes the params.
		assertEquals("{\"action\":\"welcome\",\"params\":{\"from\":\"ad\"}}", AdsFixture.sent("sendDeepLinkMsg").get(0));
	}

	@Test
	public void eventsAndPurchasesNeedConsentAndAName() {
		BBBTenjin.sendEvent("level_up");
		assertTrue(TestSupport.logged("BBBTenjin", "Cannot send event, no data consent was given."));

		BBBTenjin.giveDataTrackingConsent(true);
		BBBTenjin.sendEvent("level_up");
		// TenjinSDK takes the value as text, so 42 is logged as "score=42".
		BBBTenjin.sendEvent("score", 42);
		// The logged line shows BBBTenjin supplying a quantity of 1 and the currency USD.
		BBBTenjin.trackPurchase("gems", 0.99);
		// The empty name and null product id are rejected by BBBTenjin's own checks and logged
		// under "BBBTenjin" without reaching TenjinSDK.
		BBBTenjin.sendEvent("");
		BBBTenjin.trackPurchase(null, 1.0);
		assertTrue(TestSupport.logged("TenjinSDK", "event level_up"));
		assertTrue(TestSupport.logged("TenjinSDK", "event score=42"));
		assertTrue(TestSupport.logged("TenjinSDK", "transaction gems 1 x 0.99 USD"));
		assertTrue(TestSupport.logged("BBBTenjin", "event name was null or empty"));
		assertTrue(TestSupport.logged("BBBTenjin", "productId was null or empty"));
	}
}
