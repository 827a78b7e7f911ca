/*
 * Drives the NewsFlash ad screens under Robolectric against a NewsFlashFixture that serves ads 21
 * and 22 under the placement "news". Each test opens a screen through a static NewsFlash call,
 * finds its views by resource name, and presses buttons. It then checks the delegate events the
 * fixture recorded and the bodies posted to the fixture server's "/report" path. The server and
 * the event record are the state the tests share, and setUp empties the record after loading so
 * each test sees only its own events.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dradavex.TestSupport;
import com.dradavex.newsflash.layouts.ListViewWithFeature;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad screens open in the activity's window, answer their buttons, and report to the delegate. */
@RunWith(RobolectricTestRunner.class)
public class NewsFlashScreensTest {
	/**
	 * Rebuilt before every test; its server is stopped in tearDown.
	 */
	private NewsFlashFixture f;

	@Before
	public void setUp() throws Exception {
		f = new NewsFlashFixture();
		f.ready().serve(21, 22);
		// The load must succeed before any getNativeAd("news", i) call: index 0 gives ad 21 and
		// index 1 gives ad 22, as the title checks below confirm.
		assertTrue(f.load("news", "load_images=true"));
		// Drops the events produced by the load itself, so has(...) checks and the size count in
		// showsFailWithoutAnAdOrConfiguration see only the test's own events.
		f.heard.clear();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the server is stopped in every case.
		f.server.stop();
	}

	/**
	 * Polls through TestSupport.waitFor instead of checking once, so a report posted after the
	 * click still counts. It is true once any "/report" body contains, for example,
	 * "action=click".
	 */
	private boolean reported(String action) throws Exception {
		return TestSupport.waitFor(() -> f.server.postedTo("/report").stream().anyMatch(b -> b.contains("action=" + action)));
	}

	@Test
	public void fullScreenCardShowsAndCloses() throws Exception {
		NewsFlash.showNativeCardForAd(NewsFlash.getNativeAd("news", 0));

		assertNotNull(f.view("fullscreenview_portrait_native"));
		// The shown event carries the ad's id as JSON, here {"id":"21"}.
		assertTrue(f.has("shown NETWORK_SHOW {\"id\":\"21\"}"));
		assertTrue(reported("impression"));

		f.view("fullscreenview_portrait_closeBtn").performClick();
		assertNull(f.view("fullscreenview_portrait_native"));
		assertTrue(f.has("dismissed NATIVEAD_DISMISS {\"id\":\"21\"}"));
	}

	@Test
	public void featureActionReportsTheClickAndOpensTheAd() throws Exception {
		// Index 1 is ad 22, so the texts checked below come from that ad's served data.
		NewsFlash.showFeature(NewsFlash.getNativeAd("news", 1));

		assertEquals("Title 22", ((TextView) f.view("featureview_portrait_title")).getText().toString());
		assertEquals("Body 22", ((TextView) f.view("featureview_portrait_description")).getText().toString());
		assertEquals("Play 22", ((TextView) f.view("featureview_portrait_actionBtn")).getText().toString());

		// A single click is expected to do four things: report "click", start an activity on the
		// ad's URL, send the clicked and dismissed events, and remove the feature view.
		f.view("featureview_portrait_actionBtn").performClick();
		assertTrue(reported("click"));
		Intent opened = shadowOf(f.activity).getNextStartedActivity();
		assertEquals("https://game.example/22", opened.getDataString());
		assertTrue(f.has("clicked NATIVEAD_CLICK {\"id\":\"22\"}"));
		assertTrue(f.has("dismissed NATIVEAD_DISMISS {\"id\":\"22\"}"));
		assertNull(f.view("featureview_portrait_native"));
	}

	@Test
	public void aBbbClickUrlGoesBackToTheGame() throws Exception {
		// Ad 31 gets a click URL with the "bbb" scheme. Its report_params value is already
		// percent-encoded, with %20 for a space and %26 for an ampersand.
		org.json.JSONObject ad = f.ad(31, "bbb://store/open?item=5", true);
		ad.getJSONObject("advertiser_data").put("report_params", "ad=31&from=top%20list%26more");
		f.server.body = new JSONArray().put(ad).toString();
		assertTrue(f.load("deep", "load_images=true"));

		NewsFlash.showNativeCardForAd(NewsFlash.getNativeAd("deep", 0));
		f.view("fullscreenview_portrait_actionBtn").performClick();
		// the report's parameters are sent form-encoded
		assertTrue(reported("click"));
		// Form encoding sends the decoded space as "+" and keeps the ampersand escaped, so
		// "top%20list%26more" arrives as "top+list%26more".
		assertTrue(f.server.postedTo("/report").stream().anyMatch(b -> b.contains("from=top+list%26more")));

		// The bbb URL reaches the game as an intent event instead of an activity start, which is
		// why no started activity is expected next.
		assertTrue(f.has("intent bbb://store/open?item=5"));
		assertNull(shadowOf(f.activity).getNextStartedActivity());
	}

	@Test
	public void adListShowsEveryAdAndCloses() throws Exception {
		NewsFlash.showNativeAdList("news");

		// A list show reports null data instead of a single ad id.
		assertTrue(f.has("shown NETWORK_SHOW null"));
		// Waits for both the list view and its adapter, since the view alone doesn't mean rows are
		// bound.
		assertTrue(TestSupport.waitFor(() -> f.view("scrollviewselectfeature_portrait_listView") != null
				&& ((android.widget.ListView) f.view("scrollviewselectfeature_portrait_listView")).getAdapter() != null));
		assertEquals("Body 21", ((TextView) f.view("scrollviewselectfeature_portrait_description")).getText().toString());
		// the description can be cleared
		((TextView) f.view("scrollviewselectfeature_portrait_description")).setText(null);
		// the cycle features the next ad after four seconds
		assertTrue(TestSupport.waitFor(() -> ((TextView) f.view("scrollviewselectfeature_portrait_description")).getText().toString().equals("Body 22")));
		// The second ad is checked at position 2, not 1, so list positions don't match ad indices.
		assertEquals(2, ((android.widget.ListView) f.view("scrollviewselectfeature_portrait_listView")).getCheckedItemPosition());

		f.view("scrollviewselectfeature_portrait_closeBtn").performClick();
		assertNull(f.view("scrollviewselectfeature_portrait_native"));
		assertTrue(f.has("dismissed NATIVEAD_DISMISS"));
	}

	@Test
	public void anAdListOfOneAdIsAFeatureView() throws Exception {
		// This load serves a single ad, 41, under "single".
		f.serve(41);
		assertTrue(f.load("single", "load_images=true"));

		// With only one ad, the list call falls back to the feature view, and no select list is
		// built.
		NewsFlash.showNativeAdList("single");
		assertNotNull(f.view("featureview_portrait_native"));
		assertNull(f.view("scrollviewselectfeature_portrait_native"));
	}

	@Test
	public void listWithFeatureShowsTheFirstAd() throws Exception {
		// Built directly with the fixture as its third argument and shown with null, without going
		// through NewsFlash.showNativeAdList.
		new ListViewWithFeature(f.activity, "news", f, true).show(null);

		// The feature button carries the first ad's title.
		assertEquals("Title 21", ((TextView) f.view("scrollviewwithfeature_portrait_actionBtn")).getText().toString());
		assertTrue(f.has("shown NETWORK_SHOW null"));
		android.widget.ListView rows = (android.widget.ListView) f.view("scrollviewwithfeature_portrait_listView");
		// Waits until more than two children are laid out, enough to include both ad rows.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 2));
		// The row title id is looked up by name because the test knows only resource names.
		int titleId = f.activity.getResources().getIdentifier("scrollviewwithfeature_portrait_listItem_titleText", "id", f.activity.getPackageName());
		java.util.List<String> titles = new java.util.ArrayList<>();
		// Children without that title view are skipped, so only ad rows reach the list.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(titleId);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		assertEquals(java.util.Arrays.asList("Title 21", "Title 22"), titles);
		// As in the select list, ad 22 sits at position 2.
		assertEquals("Title 22", ((com.dradavex.newsflash.layouts.layoutcomponents.ListViewWithFeatureItem) rows.getItemAtPosition(2)).getTitleText());

		f.view("scrollviewwithfeature_portrait_closeBtn").performClick();
		assertNull(f.view("scrollviewwithfeature_portrait_native"));
	}

	@Test
	public void showsFailWithoutAnAdOrConfiguration() throws Exception {
		// A null ad fails at once with NETWORK_SHOW_FAILED.
		NewsFlash.showNativeCardForAd(null);
		assertTrue(f.has("showFailed NETWORK_SHOW_FAILED"));

		NewsFlash.showNativeAdList("nothing");
		// The unknown placement "nothing" adds a second failure, making two events in total.
		assertEquals(2, f.heard.size());

		f.heard.clear();
		// Clears NewsFlash's configured flag through reflection, which makes later shows fail with
		// NETWORK_NOT_READY.
		TestSupport.set(NewsFlash.class, "isNewsFlashConfigured", false);
		NewsFlash.showFeature(NewsFlash.getNativeAd("news", 0));
		assertTrue(f.has("showFailed NETWORK_NOT_READY"));

		// With no delegate set, the card is not shown.
		NewsFlash.setDelegate(null);
		NewsFlash.showNativeCardForAd(NewsFlash.getNativeAd("news", 0));
		assertNull(f.view("fullscreenview_portrait_native"));
	}

	@Test
	public void videoPlaysTheAdsVideo() throws Exception {
		NewsFlash.showVideoForAd(NewsFlash.getNativeAd("news", 0));

		// The video opens as an activity started on the ad's video URL.
		assertEquals("https://video.example/21", shadowOf(f.activity).getNextStartedActivity().getDataString());
		assertTrue(f.has("shown NETWORK_SHOW {\"id\":\"21\"}"));

		NativeAd noVideo = NewsFlash.getNativeAd("news", 1);
		// An empty URL counts as having no video.
		noVideo.setVideoUrl("");
		NewsFlash.showVideoForAd(noVideo);
		assertTrue(f.has("showFailed NETWORK_SHOW_FAILED {\"reason\":\"showVideoForAd: NativeAd has no video\"}"));
		NewsFlash.showVideoForAd(null);
		assertTrue(f.has("showFailed NETWORK_SHOW_FAILED {\"reason\":\"showVideoAd Call NativeAd was null\"}"));
		TestSupport.set(NewsFlash.class, "isNewsFlashConfigured", false);
		NewsFlash.showVideoForAd(NewsFlash.getNativeAd("news", 0));
		assertTrue(f.has("showFailed NETWORK_NOT_READY"));
		// None of the failing calls above started an activity.
		assertNull(shadowOf(f.activity).getNextStartedActivity());
	}
}
