/*
 * Covers the persisted log level and the ad test overlay, which it opens the way a test_mode
 * config would and then drives by clicking its views, found by name through NewsFlashFixture.view.
 * Each test builds its own AdsFixture, and tearDown stops its NewsFlash server.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The log level, and the ad test overlay that a test_mode config opens. */
@RunWith(RobolectricTestRunner.class)
public class BBBAdTestTest {
	private AdsFixture f;

	@After
	public void tearDown() {
		f.news.server.stop();
	}

	private String text(String name) {
		return ((TextView) f.news.view(name)).getText().toString();
	}

	private void click(String name) throws InterruptedException {
		f.news.view(name).performClick();
		// The idle pass lets the click's posted UI work finish before the next lookup.
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void theLogLevelPersistsAcrossARestart() throws Exception {
		f = new AdsFixture();
		BBBMediator.giveDataTrackingConsent(true);
		BBBLogger.setLevel(4);

		// a restart starts at level 1, then reads the stored level
		f.news.server.stop();
		f = new AdsFixture();
		assertEquals(4, BBBLogger.getLevel());
	}

	@Test
	public void theOverlayInspectsPlacements() throws Exception {
		f = new AdsFixture();
		f.serve(81);
		f.mediate(AdsFixture.CONFIG);
		// as a test_mode config does, with the mediation's own list of placements
		Method placements = BBBMediator.class.getDeclaredMethod("getTestPlacements");
		// getTestPlacements is private, hence the reflection.
		placements.setAccessible(true);
		BBBAdTest.createUIOverlay((List<BBBAdTest.TestPlacementInfo>) placements.invoke(null));
		TestSupport.waitFor(() -> true);
		assertTrue(BBBAdTest.isActive());

		click("ad_test_show");
		ViewGroup grid = (ViewGroup) f.news.view("ad_test_placement_grid");
		// Six cells, one for each placement in the config.
		assertEquals(6, grid.getChildCount());
		// mediate granted consent, so the button offers to revoke it.
		assertEquals("Revoke Consent", text("ad_test_toggle_data_consent"));

		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("interstitial", text("ad_placement_title"));
		click("ad_test_load");
		assertTrue(TestSupport.waitFor(() -> text("ad_text_log").contains("Load succeeded on network = NewsFlash")));
		// Networks are listed by descending rank, 4 down to 1; the rank-4 network fails before
		// NewsFlash, ranked 1, loads ad 81.
		assertTrue(text("ad_text_log").contains("Networks = AppLovin, FacebookAds, Supersonic, NewsFlash"));
		assertTrue(text("ad_text_log").contains("Load failed on network = AppLovin"));
		click("ad_test_show");
		assertTrue(TestSupport.waitFor(() -> text("ad_text_log").contains("Show succeed on network = NewsFlash")));
		click("fullscreenview_portrait_closeBtn");
		assertTrue(text("ad_text_log").contains("Ad dismissed = NewsFlash"));
		click("ad_test_show_nopreload");
		assertTrue(TestSupport.waitFor(() -> text("ad_text_log").contains("All networks failed load")));

		click("ad_test_back");
		click("ad_test_toggle_data_consent");
		assertFalse(BBBMediator.hasDataConsent);
		assertEquals("Grant Consent", text("ad_test_toggle_data_consent"));
		click("ad_test_toggle_data_consent");
		assertTrue(BBBMediator.hasDataConsent);

		click("ad_test_hide");
		click("ad_test_logs");
		ViewGroup levels = (ViewGroup) f.news.view("ad_test_log_level_grid");
		// Five levels; cell 2 selects level 3, one above its index.
		assertEquals(5, levels.getChildCount());
		((ViewGroup) levels.getChildAt(2)).getChildAt(0).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(3, BBBLogger.getLevel());
		// Changing the level leaves the overlay open.
		assertTrue(f.news.view("ad_test_logs") != null);

		click("ad_test_delete");
		assertFalse(BBBAdTest.isActive());
		// Deleting removes the overlay's views from the hierarchy, so the lookup finds nothing.
		assertNull(f.news.view("ad_test_logs"));
	}
}
