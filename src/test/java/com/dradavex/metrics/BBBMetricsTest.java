/*
 * Tests BBBMetrics against its SQLite file bbb_metrics.db in the Robolectric application, reading
 * rows back through separate read-only connections. Each test starts from TestSupport.reset with
 * consent and debug logging off, then init, so events are stored but not sent. Storing is
 * asynchronous, so tests wait on TestSupport helpers before reading.
 */
package com.dradavex.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradavex.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Metrics events kept in SQLite and sent in batches. */
@RunWith(RobolectricTestRunner.class)
public class BBBMetricsTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Consent starts off so no test sends until it turns consent on.
		BBBMetrics.setUserConsent(false);
		BBBMetrics.setDebugLogging(false);
		app = RuntimeEnvironment.getApplication();
		BBBMetrics.init(app);
	}

	/** The data of the newest stored event of a type. */
	private JSONObject data(String event) throws Exception {
		// A separate read-only connection, closed before returning.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bbb_metrics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The highest id is the newest event of that type.
		Cursor c = db.rawQuery("SELECT data FROM events WHERE event = ? ORDER BY id DESC LIMIT 1", new String[] { event });
		// With no such event there is no row and getString throws, so callers wait for the event
		// first.
		c.moveToFirst();
		JSONObject data = new JSONObject(c.getString(0));
		c.close();
		db.close();
		return data;
	}

	@Test
	public void eventsAreStoredWithTheirData() throws Exception {
		BBBMetrics.setDefaultEventData("player", "p1");
		// A default whose value is a JSON array string is stored as an array, as the check of "b"
		// at index 1 shows.
		BBBMetrics.setDefaultEventData("tags", "[\"a\",\"b\"]");
		BBBMetrics.logEvent("plain");
		BBBMetrics.logEvent("level", "state", "{\"n\":3}");
		Map<String, String> data = new HashMap<String, String>();
		data.put("coins", "10");
		// "[1,2]" becomes an array while "10" stays a string.
		data.put("items", "[1,2]");
		BBBMetrics.logEvent("buy", data);
		// An empty value removes the default, so "after" has no tags.
		BBBMetrics.setDefaultEventData("tags", "");
		BBBMetrics.logEvent("after");
		// Waiting for the last event logged lets the earlier ones be read as stored.
		assertTrue(TestSupport.waitForMetricsEvent("after"));

		assertEquals("p1", data("plain").getString("player"));
		assertEquals("b", data("plain").getJSONArray("tags").getString(1));
		assertEquals(3, data("level").getJSONObject("state").getInt("n"));
		assertEquals("10", data("buy").getString("coins"));
		assertEquals(2, data("buy").getJSONArray("items").getInt(1));
		assertFalse(data("after").has("tags"));
	}

	@Test
	public void aTypeKeepsItsNewestHundredEvents() throws Exception {
		// 105 events of one type, 5 more than are kept.
		for (int i = 0; i < 105; i++) {
			BBBMetrics.logEvent("spam", "n", "" + i);
		}
		assertTrue(TestSupport.waitFor(() -> TestSupport.countMetricsEvents("spam") == 100));
		// After a pause the count is still 100, so no later write changes it.
		Thread.sleep(1200);
		assertEquals(100, TestSupport.countMetricsEvents("spam"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bbb_metrics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The newest value, 104, is stored once and as the string "104", since it was logged as a
		// string.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM events WHERE data = ?", new String[] { "{\"n\":\"104\"}" });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void eventsAreSentOnlyWithConsentAndKeptWhenTheSendFails() throws Exception {
		// Debug logging lets the send messages reach the log.
		BBBMetrics.setDebugLogging(true);
		BBBMetrics.logEvent("kept");
		assertTrue(TestSupport.waitForMetricsEvent("kept"));
		BBBMetrics.flush();
		assertTrue(TestSupport.waitFor(() -> TestSupport.logged("BBBMetrics", "Skipping send due to no user consent")));

		// the metrics server can't be reached here: the send fails, the events stay, and the next send backs off
		BBBMetrics.setUserConsent(true);
		BBBMetrics.flush();
		assertTrue(TestSupport.waitFor(() -> TestSupport.logged("BBBMetricsSend", "Error during metrics send")));
		// The failed send leaves the event stored.
		assertEquals(1, TestSupport.countMetricsEvents("kept"));
		BBBMetrics.flush();
		// The second failure shows a failure count and a multiplier of 2, the backoff of the next
		// send.
		assertTrue(TestSupport.waitFor(() -> TestSupport.logContains("BBBMetrics", "Failures: 2   Mult: 2")));
		assertEquals(1, TestSupport.countMetricsEvents("kept"));
	}

	@Test
	public void initNeedsAGame() {
		// This reset undoes setUp's init.
		TestSupport.reset();
		// nothing is stored before init, so a flush sends nothing
		BBBMetrics.flush();
		// The three-argument init with an empty game throws NullPointerException.
		org.junit.Assert.assertThrows(NullPointerException.class, () -> BBBMetrics.init(app, "", "key"));
	}
}
