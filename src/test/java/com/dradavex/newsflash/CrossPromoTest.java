/*
 * Runs one CrossPromo load and show against a NewsFlashFixture that serves ads 51 and 52. The
 * fixture is the CrossPromo delegate, so its heard list records the callbacks. Checked in turn are
 * the callback order, the posted request, the stored JSON, the icon path and url, and the show and
 * dismiss callbacks.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradavex.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** CrossPromo loads and shows the game's cross-promotion through NewsFlash, with its own delegate. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
	private NewsFlashFixture f;

	@After
	public void tearDown() {
		f.server.stop();
	}

	@Test
	public void loadAndShowCrossPromo() throws Exception {
		f = new NewsFlashFixture();
		f.serve(51, 52);
		// The fixture is passed as the CrossPromoDelegate, so its onDataSucceeded, onLoadSucceeded
		// and onLoadComplete entries fill heard.
		CrossPromo.init(f.activity, "mygame", "android", f);
		CrossPromo.giveDataTrackingConsent(true);
		assertFalse(CrossPromo.isLoaded("promo"));

		CrossPromo.load("promo", "level=3");
		assertTrue(TestSupport.waitFor(() -> f.has("complete promo")));
		// One data callback, one loaded callback per ad index, then complete.
		assertEquals(Arrays.asList("data promo", "loaded promo 0", "loaded promo 1", "complete promo"), f.heard);
		// The placement and the caller's params come first, then the game and platform from init,
		// then load_images=true.
		assertTrue(f.server.postedTo("/ad").get(0).startsWith("placement=promo&level=3&game=mygame&platform=android&load_images=true&"));
		assertTrue(CrossPromo.isLoaded("promo"));
		assertEquals("Title 52", new JSONObject(CrossPromo.getJsonData("promo")).getJSONArray("ad_list").getJSONObject(1).getString("title"));
		// The first ad's icon file, written under the fixture's NewsFlash folder.
		assertTrue(CrossPromo.getIconFilePath("promo").endsWith("NewsFlash/icon51.png"));
		// The icon url at index 1 is the asset url joined with that ad's icon name.
		assertEquals(f.server.url("/assets/icon52.png"), CrossPromo.getIconURL("promo", 1));

		CrossPromo.show("promo");
		// The show starts with the first ad, id 51.
		assertTrue(f.has("shown NETWORK_SHOW {\"id\":\"51\"}"));
		f.view("fullscreenview_portrait_closeBtn").performClick();
		assertTrue(f.has("dismissed NATIVEAD_DISMISS {\"id\":\"51\"}"));
	}
}
