package com.dradavex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: static state that carries over in Robolectric's sandbox, logs and the metrics database. */
public class TestSupport {

	/**
	 * Writes a static field, private ones too; null stands for the instance, so this works only on
	 * static fields.
	 */
	public static void set(Class<?> cls, String field, Object value) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads a static field the same way; any reflection failure becomes a RuntimeException.
	 */
	public static Object get(Class<?> cls, String field) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Drops what earlier tests left in static fields. */
	public static void reset() {
		ShadowLog.clear();
		// the metrics worker of an earlier test stops, and a new one starts with the next init
		Object metrics = get(com.dradavex.metrics.BBBMetrics.class, "_metrics");
		if (metrics != null) {
			try {
				// getDeclaredMethod searches only the runtime class itself, so stopMetrics has to
				// be declared there.
				Method stop = metrics.getClass().getDeclaredMethod("stopMetrics");
				stop.setAccessible(true);
				stop.invoke(metrics);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		set(com.dradavex.metrics.BBBMetrics.class, "_metrics", null);
		set(com.dradavex.tenjin.analytics.BBBTenjin.class, "consentSettings", null);
		set(com.dradavex.tenjin.analytics.BBBTenjin.class, "hasDataConsent", false);
	}

	/**
	 * Matches the whole message; logContains matches any part of it.
	 */
	public static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	public static boolean logContains(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** How many metrics events of one type the database holds. */
	public static int countMetricsEvents(String event) {
		// No database file yet means no events.
		File db = RuntimeEnvironment.getApplication().getDatabasePath("bbb_metrics.db");
		if (!db.exists()) {
			return 0;
		}
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = sql.rawQuery("SELECT COUNT(*) FROM events WHERE event = ?", new String[] { event });
			c.moveToFirst();
			int n = c.getInt(0);
			c.close();
			return n;
		} catch (Exception e) {
			return 0;
		} finally {
			sql.close();
		}
	}

	public static boolean waitForMetricsEvent(String event) throws InterruptedException {
		return waitFor(() -> countMetricsEvents(event) > 0);
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the ten-second limit; the looper runs before each check so work
		// posted to the main thread can finish.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
