/*
 * Collects named analytics events, stores them in a local SQLite table, and posts them in batches
 * as JSON to a server from one background thread. Callers use only static methods: init records
 * the game, key and application context, opens the database and starts the worker, while logEvent
 * merges the shared default fields with caller fields into a JSON string and queues it in memory.
 * Every second the worker moves up to 20 queued events to disk, then, once the send time has
 * passed and consent and network allow, posts up to 25 stored rows and deletes them on success.
 * Failed posts push the next attempt out with exponential backoff, and flush only brings the next
 * attempt forward. The queue and the default-field map are locked because caller threads and the
 * worker both touch them.
 */
package com.dradavex.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single lazily created instance holds the queue, worker and database, and every public method
 * reaches it through getInstance.
 */
public class BBBMetrics {
    public static final String INSTALL_EVENT    = "install";
    public static final String FIRST_PLAY_EVENT = "first_play";
    public static final String PLAY_EVENT       = "play";
    public static final String MUTE_EVENT       = "device_mute";

    /**
     * When the queue is full, logEventInternal drops the new event and keeps the ones already
     * queued.
     */
    private static final int MAX_EVENTS_TO_BUFFER    = 200;  // Maximum in memory event queue
    /**
     * At one loop per METRICS_POLL_TIME this limits disk writes to about 20 events a second, and
     * any excess waits in memory.
     */
    private static final int MAX_EVENTS_TO_WRITE     = 20;   // Maximum number of events written to disk each loop
    /**
     * Used as the SQL LIMIT in sendEvents, so a backlog drains in batches of at most 25 per send
     * attempt.
     */
    private static final int MAX_EVENTS_TO_SEND      = 25;   // Maximum number of events sent to server each post

    private static final int METRICS_POLL_TIME       = 1000; // Metrics loop frequency (in ms)
    /**
     * getNextSendTime doubles this for each consecutive failure, up to 1024 times (61,440,000 ms,
     * about 17 hours), then adds random jitter.
     */
    private static final long SEND_INTERVAL          = 60000;// Base metrics send interval (in ms)
    /**
     * The worker checks its stop flag only once per loop, so the join can time out while the
     * thread is still running.
     */
    private static final int SHUTDOWN_TIMEOUT        = 2000; // Time to wait for metrics worker thread shutdown (in ms)

    protected static final String APP_TAG = "BBBMetrics";
    /**
     * Volatile because these flags are written on caller threads and read on the worker thread.
     */
    private static volatile boolean DEBUG_LOGGING = false;
    /**
     * Defaults to false, so events are queued and stored but nothing is posted until
     * setUserConsent(true) is called.
     */
    private static volatile boolean USER_CONSENT = false;

    private Context _context;
    private String _game;
    private String _key;

    private LinkedList<MetricsEvent> _pendingEvents;

    private Thread _thread;
    private MetricsWorker _worker;

    private MetricsDB _db;

    /**
     * Static, but the map is created in the constructor, so code must call getInstance before
     * locking or using it.
     */
    private static Map<String, String> _defaultEventData;
    private static BBBMetrics _metrics;

    // Debug log messages
    protected static void debugLog(String msg) {
        debugLog(APP_TAG, msg);
    }
    protected static void debugLog(String tag, String msg) {
        if (DEBUG_LOGGING) {
            Log.d(tag, msg);
        }
    }

    /**
     * Synchronized so that threads calling at the same time cannot create two instances.
     */
    private static synchronized BBBMetrics getInstance() {
        if (_metrics == null) {
            _metrics = new BBBMetrics();
        }
        return _metrics;
    }

    private BBBMetrics() {
        debugLog("Creating BBBMetrics instance");

        _defaultEventData = new HashMap<String, String>();
        _pendingEvents = new LinkedList<MetricsEvent>();
    }

    /**
     * The null check stops repeated calls from starting a second worker; init calls this after
     * createDb because run uses _db at once.
     */
    private void startMetrics() {
        if (_thread == null) {
            _worker = new MetricsWorker();
            _thread = new Thread(_worker);
            _thread.start();
        }
    }

    /**
     * Sets the stop flag and waits up to SHUTDOWN_TIMEOUT, then drops both references whether or
     * not the thread has ended.
     */
    private void stopMetrics() {
        if (_thread != null) {
            try
            {
                _worker.stop();
                _thread.join(SHUTDOWN_TIMEOUT);
            } catch (InterruptedException e) {
                Log.e(APP_TAG, "Unable to join worker thread", e);
            }

            _worker = null;
            _thread = null;
        }
    }

    private void createDb() {
        if (_db == null) {
            _db = new MetricsDB(_context);
        }
    }

    private void closeDb() {
        if (_db != null) {
            _db.close();
            _db = null;
        }
    }

    private void setGame(String game) {
        _game = game;
    }

    private void setKey(String key) {
        _key = key;
    }

    private void setContext(Context context) {
        // Keeping the application context means an Activity passed in is not held for the life of
        // the singleton.
        _context = context.getApplicationContext();
    }

    /**
     * _context is set only in init, so this flag makes every init call after the first one do
     * nothing.
     */
    private boolean initialized() { return _context != null; }

    /**
     * Picks the JSON type from the value's first character. An empty value is treated as '1' and
     * stored as a plain string. "42" stays the string "42", "[1,2]" becomes an array, and "{bad"
     * fails to parse and falls through to the final put as a string. value must not be null,
     * because isEmpty is called on it first.
     */
    private static void addJSONKeyValue(JSONObject json, String key, String value) throws JSONException {
        char c = value.isEmpty() ? '1' : value.charAt(0);
        if (Character.isDigit(c) || Character.isLetter(c)) {
            json.put(key, value);
        }
        else if (c == '[') {
            try
            {
                json.put(key, new JSONArray(value));
                return;
            }
            catch (JSONException e) {}
        }
        else if (c == '{') {
            try
            {
                json.put(key, new JSONObject(value));
                return;
            }
            catch (JSONException e) {}
        }
        else {
            // Any other leading character, such as '-' or a quote, tries an array, then an object,
            // then a plain string. "-5" fails both parses and is stored as the string "-5".
            try
            {
                json.put(key, new JSONArray(value));
                return;
            }
            catch (JSONException e) {}

            try
            {
                json.put(key, new JSONObject(value));
                return;
            }
            catch (JSONException e) {}

            try
            {
                json.put(key, value);
                return;
            }
            catch (JSONException e) {}
        }

        // Reached after the letter/digit branch, which rewrites the same string, or after a failed
        // '[' or '{' parse.
        json.put(key, value);
    }

    /**
     * A null or empty value removes the key, so passing "" clears a default. This public method
     * does not check the key as setDefaultEventData does.
     */
    public static void setDefaultEventDataInternal(String key, String value) {
        getInstance();
        synchronized (_defaultEventData) {
            if (value != null && !value.isEmpty()) {
                _defaultEventData.put(key, value);
            }
            else {
                _defaultEventData.remove(key);
            }
        }
    }

    /**
     * Iterates under the map's lock so that a concurrent setDefaultEventData cannot change the map
     * during iteration.
     */
    private static void addDefaultInternal(JSONObject json) throws JSONException {
        getInstance();
        synchronized (_defaultEventData) {
            Set<Entry<String, String>> set = _defaultEventData.entrySet();
            Iterator<Entry<String, String>> iter = set.iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                addJSONKeyValue(json, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A queued event has id -1 and time 0, and its timestamp is set only when the worker writes it
     * to disk, so the time can lag the log call.
     */
    private static void logEventInternal(String event, String data) {
        BBBMetrics metrics = getInstance();
        synchronized (metrics._pendingEvents) {
            if (metrics._pendingEvents.size() < MAX_EVENTS_TO_BUFFER) {
                metrics._pendingEvents.add(new MetricsEvent(event, data));
            }
            else {
                Log.w(APP_TAG, String.format("MAX EVENTS queued ... Dropping event %s", event));
            }
        }
    }

    /**
     * The worker's next loop does the actual post, after first moving queued events to disk.
     */
    private static void flushInternal() {
        BBBMetrics metrics = getInstance();
        // before init there is no worker, and nothing stored to send
        if (metrics._worker != null)
            metrics._worker.sendNow();
    }

    /**
     * The game is required but the key may be null, in which case the upload URL has no hash.
     * After the first successful call, later calls with other values are ignored.
     */
    public static synchronized void init(Context context, String game, String key) {
        debugLog(String.format("BBBMetrics::init(%s:%s)", game, key));

        if (context == null) {
            throw new NullPointerException("Null context");
        }
        else if (game == null || game.isEmpty()) {
            throw new NullPointerException("Null/Empty game");
        }

        BBBMetrics metrics = BBBMetrics.getInstance();
        if (!metrics.initialized()) {
            metrics.setGame(game);
            metrics.setKey(key);
            metrics.setContext(context);

            metrics.createDb();
            metrics.startMetrics();
        }
    }

    /**
     * Reads the game and key from the manifest meta-data. When there is no meta-data block, the
     * call silently does nothing. A missing game value makes the three-argument init throw.
     */
    public static synchronized void init(Context context) {
        debugLog(String.format("BBBMetrics::init()"));

        if (context == null) {
            throw new NullPointerException("Null context");
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String game = appInfo.metaData.getString("artemis_game");
                String key = appInfo.metaData.getString("artemis_key");
                init(context, game, key);
            }
        } catch (NameNotFoundException e) {
            Log.e(APP_TAG, "Unable to get application meta-data", e);
            // Turns the lookup failure into the same exception thrown for a missing game.
            throw new NullPointerException("Null/Empty game");
        }
    }

    /**
     * Only logs, and the worker keeps running regardless of these lifecycle calls.
     */
    public static synchronized void onStart(Context context) {
        debugLog("BBBMetrics::onStart()");
    }

    public static synchronized void onStop() {
        debugLog("BBBMetrics::onStop()");
    }

    /**
     * Safe to call before init: events wait in memory, and the worker that init starts drains
     * them.
     */
    public static void logEvent(String event) {
        debugLog(String.format("BBBMetrics::logEvent(%s)", event));

        JSONObject json = new JSONObject();
        try
        {
            addDefaultInternal(json);
        }
        catch (JSONException e)
        {
            Log.e(APP_TAG, "Error during JSON encode of event", e);
        }

        // If encoding fails, the event is still queued with whatever fields were added before the
        // error.
        logEventInternal(event, json.toString());
    }

    public static void logEvent(String event, String key, String value) {
        debugLog(String.format("BBBMetrics::logEvent(%s, %s, %s)", event, key, value));

        JSONObject json = new JSONObject();
        try
        {
            addDefaultInternal(json);
            // Added after the defaults, so a caller key replaces a default of the same name.
            addJSONKeyValue(json, key, value);
        }
        catch (JSONException e)
        {
            Log.e(APP_TAG, "Error during JSON encode of event", e);
        }

        logEventInternal(event, json.toString());
    }

    /**
     * data and its values must not be null; a null value throws NullPointerException from
     * addJSONKeyValue, which the JSONException catch does not handle.
     */
    public static void logEvent(String event, Map<String, String> data) {
        debugLog(String.format("BBBMetrics::logEvent(%s, ...)", event));

        JSONObject json = new JSONObject();
        try
        {
            addDefaultInternal(json);
            Set<Entry<String, String>> set = data.entrySet();
            Iterator<Entry<String, String>> iter = set.iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                addJSONKeyValue(json, entry.getKey(), entry.getValue());
            }
        }
        catch (JSONException e)
        {
            Log.e(APP_TAG, "Error during JSON encode of event", e);
        }

        logEventInternal(event, json.toString());
    }

    public static void setDefaultEventData(String key, String value) {
        debugLog(String.format("BBBMetrics::setDefaultEventData(%s, %s)", key, value));

        // A null or empty key is rejected here with an error log rather than stored.
        if (key != null && !key.isEmpty()) {
            setDefaultEventDataInternal(key, value);
        }
        else {
            Log.e(APP_TAG, "Empty key for default event data");
        }
    }

    public static void flush() {
        debugLog("BBBMetrics::flush()");

        flushInternal();
    }

    // Set to true to display more detailed logs
    public static void setDebugLogging(boolean enabled) {
        DEBUG_LOGGING = enabled;
    }

    public static void setUserConsent(boolean consent) {
        debugLog("User consent set to: " + consent);
        USER_CONSENT = consent;
    }

    // Utility method to store param=value entries as a map
    public static Map<String, String> getParamAsMap(String param) {
        Map<String, String> paramMap = new HashMap<String, String>();
        if (param != null) {
            String pairs[] = param.split("&");
            for (String pair : pairs) {
                String keyValue[] = pair.split("=");
                paramMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }

        return paramMap;
    }

    /**
     * Manages a single events table. It is an inner class so it can use the outer class's logging.
     */
    private class MetricsDB extends SQLiteOpenHelper {
        private static final String DB_NAME = "bbb_metrics.db";
        /**
         * Raising this makes onUpgrade drop the table, so every stored event is lost.
         */
        private static final int DB_VER = 3;

        private static final String EVENTS_NAME = "events";
        private static final String ID_COL = "id";
        private static final String EVENT_COL = "event";
        private static final String DATA_COL = "data";
        private static final String TIME_COL = "time";

        /**
         * Limits the stored rows per event name; insertEventMax overwrites the oldest row instead
         * of growing beyond it.
         */
        private static final int MAX_EVENTS_PER_TYPE = 100;

        // Utility method to close a cursor
        private void closeCursor(Cursor c) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        private MetricsDB(Context context) {
            super(context, DB_NAME, null, DB_VER);

            debugLog(String.format("Created/Opened '%s' database with version '%d'", DB_NAME, DB_VER));
        }

        /**
         * Any failure is only logged, and later queries then fail and are caught by their own
         * handlers.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try
            {
                String query = "CREATE TABLE " + EVENTS_NAME
                    + "( " + ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " " + EVENT_COL + " TEXT NOT NULL,"
                    + " " + DATA_COL + " TEXT,"
                    + " " + TIME_COL + " INTEGER NOT NULL"
                    + " )";

                debugLog(String.format("Creating table using query '%s'", query));
                db.execSQL(query);
            } catch (Exception e) {
                Log.e(APP_TAG, "Unable to create metrics table", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            try
            {
                debugLog(String.format("Upgrading database '%s' from version '%d' to '%d'", DB_NAME, oldVersion, newVersion));

                // The stored events are discarded on upgrade
                String stmt = String.format("DROP TABLE IF EXISTS %s", EVENTS_NAME);
                db.execSQL(stmt);

                onCreate(db);
            } catch (Exception e) {
                Log.e(APP_TAG, "Unable to upgrade metrics table", e);
            }
        }

        /**
         * An id of -1 inserts a new row with an autoincremented id. Any other id overwrites that
         * row's name, data and time, which is how insertEventMax reuses a slot. The time is always
         * the moment of the write.
         */
        private void insertEvent(MetricsEvent event) {
            try
            {
                SQLiteDatabase db = getWritableDatabase();

                ContentValues cv = new ContentValues(2);
                cv.put(EVENT_COL, event.event);
                cv.put(DATA_COL, event.data);
                cv.put(TIME_COL, new Date().getTime());

                if (event.id == -1) {
                    long nid = db.insert(EVENTS_NAME, null, cv);

                    debugLog(String.format("Inserted '%s' into table '%s' at row %d", cv.toString(), EVENTS_NAME, nid));
                }
                else {
                    String condition = String.format("%s = %d", ID_COL, event.id);
                    db.update(EVENTS_NAME, cv, condition, null);

                    debugLog(String.format("Updated '%s' in table '%s' at row %d", cv.toString(), EVENTS_NAME, event.id));
                }
            } catch (Exception e) {
                Log.e(APP_TAG, "Unable to insert metrics event", e);
            }
        }

        /**
         * With 100 "play" rows already stored, a new "play" event takes the id of the
         * earliest-timed "play" row and overwrites it, so the count stays at 100. This changes the
         * passed event's id field.
         */
        private void insertEventMax(MetricsEvent event) {
            Cursor c = null;
            try
            {
                if (numEvents(event.event) >= MAX_EVENTS_PER_TYPE) {
                    SQLiteDatabase db = getReadableDatabase();

                    String stmt = String.format("SELECT %s FROM %s WHERE %s = ? ORDER BY %s LIMIT 1", ID_COL, EVENTS_NAME, EVENT_COL, TIME_COL);
                    c = db.rawQuery(stmt, new String[] { event.event });
                    c.moveToFirst();

                    event.id = c.getLong(0);
                    c.close();
                }

                insertEvent(event);
            } catch (Exception e) {
                Log.e(APP_TAG, "Unable to insert metrics event", e);
            } finally {
                closeCursor(c);
            }
        }

        private MetricsEvent[] getEvents() {
            return getEvents(-1);
        }

        /**
         * A negative count, as in the no-argument overload, leaves out the LIMIT clause.
         */
        private MetricsEvent[] getEvents(int count) {
            String stmt = "SELECT * FROM " + EVENTS_NAME;
            if (count >= 0) {
                stmt += " LIMIT " + count;
            }
            return getEvents(stmt);
        }

        private MetricsEvent[] getEventsByType(String event) {
            return getEventsByType(event, -1);
        }

        private MetricsEvent[] getEventsByType(String event, int count) {
            String stmt = String.format("SELECT * FROM %s WHERE %s = '%s'", EVENTS_NAME, EVENT_COL, event);
            if (count >= 0) {
                stmt += " LIMIT " + count;
            }
            return getEvents(stmt);
        }

        private MetricsEvent[] getEventsByNotType(String event) {
            return getEventsByNotType(event, -1);
        }

        private MetricsEvent[] getEventsByNotType(String event, int count) {
            String stmt = String.format("SELECT * FROM %s WHERE %s != '%s'", EVENTS_NAME, EVENT_COL, event);
            if (count >= 0) {
                stmt += " LIMIT " + count;
            }
            return getEvents(stmt);
        }

        /**
         * Sizes the array from the cursor count and fills it by cursor position. Any exception
         * gives an empty array, which sendEvents treats as nothing to send.
         */
        private MetricsEvent[] getEvents(String stmt) {
            MetricsEvent events[] = new MetricsEvent[0];
            Cursor c = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();
                c = db.rawQuery(stmt,  null);

                events = new MetricsEvent[c.getCount()];

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long id = c.getLong(c.getColumnIndex(ID_COL));
                    String event = c.getString(c.getColumnIndex(EVENT_COL));
                    String data = c.getString(c.getColumnIndex(DATA_COL));
                    long time = c.getLong(c.getColumnIndex(TIME_COL));

                    events[c.getPosition()] = new MetricsEvent(event, data, id, time);

                    c.moveToNext();
                }

                c.close();
            } catch (Exception e) {
                Log.e(APP_TAG, "Unable to retrieve metrics event", e);
                events = new MetricsEvent[0];
            } finally {
                closeCursor(c);
            }

            return events;
        }

        /**
         * Returns 0 if the query fails.
         */
        private long numEvents() {
            long numEvents = 0;
            Cursor c = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();

                String stmt = String.format("SELECT COUNT(*) FROM %s", EVENTS_NAME);
                c = db.rawQuery(stmt, null);
                c.moveToFirst();

                numEvents = c.getLong(0);
                c.close();
            } catch (Exception e) {
                Log.e(APP_TAG, "Error counting events", e);
            } finally {
                closeCursor(c);
            }

            return numEvents;
        }

        /**
         * Returns 0 on error, so insertEventMax then inserts a new row instead of reusing one.
         */
        private long numEvents(String event) {
            long numEvents = 0;
            Cursor c = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();

                String stmt = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", EVENTS_NAME, EVENT_COL);
                c = db.rawQuery(stmt, new String[] { event });
                c.moveToFirst();

                numEvents = c.getLong(0);
                c.close();
            } catch (Exception e) {
                Log.e(APP_TAG, "Error counting events", e);
            } finally {
                closeCursor(c);
            }

            return numEvents;
        }

        /**
         * Dumps every row through debugLog, so the rows are printed only when debug logging is on,
         * although the query always runs.
         */
        private void readTable() {
            Cursor c = null;
            try
            {
                SQLiteDatabase db = getReadableDatabase();

                String stmt = "SELECT * FROM " + EVENTS_NAME;
                c = db.rawQuery(stmt, null);

                debugLog(String.format("Table %s contains %d row(s)", EVENTS_NAME, c.getCount()));
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long id = c.getLong(c.getColumnIndex(ID_COL));
                    String event = c.getString(c.getColumnIndex(EVENT_COL));
                    String data = c.getString(c.getColumnIndex(DATA_COL));
                    int time = c.getInt(c.getColumnIndex(TIME_COL));

                    debugLog(String.format("\tid: %d  event: %s  data: %s  time: %d", id, event, data, time)) ;
                    c.moveToNext();
                }

                c.close();
            } catch (Exception e) {
                Log.e(APP_TAG, "Error reading table", e);
            } finally {
                closeCursor(c);
            }
        }

        /**
         * Builds an IN list such as "(3,7,9)". sendEvents calls it only with at least one id.
         */
        private void clearEvents(long[] ids) {
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append("(");

                for (int i = 0; i < ids.length; ++i) {
                    sb.append(ids[i]);
                    if (i < ids.length - 1) {
                        sb.append(",");
                    }
                }

                sb.append(")");

                String stmt = String.format("DELETE FROM %s WHERE %s in %s", EVENTS_NAME, ID_COL, sb.toString());

                SQLiteDatabase db = getWritableDatabase();
                db.execSQL(stmt);
            } catch (Exception e) {
                Log.e(APP_TAG, "Error clearing events", e);
            }
        }
    }

    /**
     * id and time stay -1 and 0 until a row is read back from the database.
     */
    private static class MetricsEvent {

        private String event;
        private String data;
        private long id;
        private long time;

        private MetricsEvent(String event, String data) {
            this.event = event;
            this.data = data;
            this.id = -1;
            this.time = 0;
        }

        private MetricsEvent(String event, String data, long id, long time) {
            this.event = event;
            this.data = data;
            this.id = id;
            this.time = time;
        }

        /**
         * "time" is the millisecond time rounded to the nearest second: 1500 gives 2 and 1499
         * gives 1. If data is not a JSON object, the catch leaves the "data" field out.
         */
        private String JSONEncode() {
            JSONObject json = new JSONObject();
            try
            {
                json.put("event", event);
                json.put("time_ms", time);
                json.put("time", (time + 500) / 1000);
                json.put("data", new JSONObject(data));
            }
            catch (JSONException e) {
                Log.e(APP_TAG, "Error JSON encoding metrics event", e);
            }
            return json.toString();
        }
    }

    private class MetricsWorker implements Runnable {

        private Random _rand;
        /**
         * Both flags are set from caller threads and polled by the worker loop, so they are
         * volatile.
         */
        private volatile boolean _finished;
        private volatile boolean _sendNow;
        /**
         * Starting at 0 makes the first loop try to send at once.
         */
        private long _nextSendTime;

        /**
         * Counts consecutive failed posts, and any send that does not fail resets it to 0.
         */
        private long _sendFailures;

        private JSONObject _deviceInfo;
        private JSONObject _deviceInfoAnonymous;

        private MetricsWorker(){
            debugLog("Created metrics worker");
            _finished = false;
            _sendNow = false;
            _nextSendTime = 0;
            _sendFailures = 0;

            _rand = new Random();
        }

        private void stop() {
            debugLog("Attempting to stop metrics worker thread");
            _finished = true;
        }

        /**
         * Returns an absolute time. With 0 or 1 failures the multiplier is 2^0 = 1, the range is
         * 24000 and the interval falls in [48000, 72000) ms. With 3 failures it is 240000 ms plus
         * or minus 20%. From 11 failures on, the multiplier stays at 1024.
         */
        private long getNextSendTime(long failures) {
            long interval = SEND_INTERVAL;

            // Power of 2 exponential backoff
            long mult = (long)Math.pow(2.0, Math.max(0, Math.min(10, failures - 1)));
            interval *= mult;

            // Apply "fudge" to interval to help spread out metrics calls
            long range = (long) (interval * 0.40);
            long rand = ((long) (_rand.nextDouble() * range));
            interval += rand - range / 2;

            debugLog(String.format("Interval: %d  Failures: %d   Mult: %d  Range: %d    Rand: %d    Adjusted Interval: %d", SEND_INTERVAL, failures, mult, range, rand, interval));

            return System.currentTimeMillis() + interval;
        }

        /**
         * The lock covers only the removal, so the disk write happens outside it and logEvent
         * callers are not blocked by database I/O.
         */
        private void emptyEventQueue() {
            int numEvents = 0;
            while (numEvents < MAX_EVENTS_TO_WRITE ) {

                MetricsEvent e = null;
                synchronized (_pendingEvents) {
                    if (_pendingEvents.isEmpty()) {
                        break;
                    }

                    e = _pendingEvents.removeFirst();
                }

                _db.insertEventMax(e);
                ++numEvents;
            }
        }

        /**
         * Each event is encoded to a string and parsed back into a JSONObject for the array.
         */
        private JSONArray JSONEncode(MetricsEvent[] events) throws JSONException {
            JSONArray a = new JSONArray();
            for (int i = 0; i < events.length; ++i) {
                a.put(new JSONObject(events[i].JSONEncode()));
            }
            return a;
        }

        /**
         * The body has the form {"device_info": {...}, "events": [...]}, and an encoding error
         * yields whatever was added before it.
         */
        private String buildJSONPostData(MetricsEvent[] events) {
            JSONObject json = new JSONObject();
            try
            {
                json.put("device_info", _deviceInfo);
                json.put("events", JSONEncode(events));
            }
            catch (JSONException e) {
                Log.e(APP_TAG, "Error creating JSON object for deviceInfo/EventData");
            }

            return json.toString();
        }

        //Encoding helper
        private String encode(String data)
        {
            try
            {
                return URLEncoder.encode(data, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return data;
            }
        }

        private void sendNow() {
            _sendNow = true;
        }

        /**
         * Returns true on failure. With no stored events it returns false, which counts as success
         * and resets the failure count.
         */
        private boolean sendEvents() {
            boolean err = false;

            // Get batch of events to send
            MetricsEvent[] events = _db.getEvents(MAX_EVENTS_TO_SEND);
            if (events.length > 0) {
                String data = buildJSONPostData(events);

                debugLog(String.format("Post Data: '%s'", data));

                // The query string is "?time=<seconds>" plus "&hash=<md5 of body + key>" when a
                // key is set, so the hash covers exactly the posted string. A true return from
                // send is treated as success.
                if (MetricsConnection.send(_context, MetricsConnection.getURL(_game, getDeviceTime() + getHash(data)), data)) {
                    debugLog(String.format("Successfully sent %d metrics event(s)", events.length));

                    // Sent events... clear from database
                    long[] ids = new long[events.length];
                    for (int i = 0; i<events.length; ++i) {
                        ids[i] = events[i].id;
                    }

                    // Deletes only the ids in this batch, so rows written while the post was in
                    // progress stay for the next send.
                    _db.clearEvents(ids);
                }
                else {
                    err = true;
                }
            }

            return err;
        }

        /**
         * A flush request clears the schedule so the time check below passes in this loop.
         */
        private void sendMetrics() {
            // handle explicit request to send metrics
           if (_sendNow) {
                _sendNow = false;
                _nextSendTime = 0;
            }

            // If time to send metrics, send metrics bunny... send!!
            if (System.currentTimeMillis() > _nextSendTime) {

                // Skipping for consent or network reschedules at the base interval without
                // counting as a failure.
                if (USER_CONSENT == false) {
                    debugLog("Skipping send due to no user consent");
                    _nextSendTime = getNextSendTime(0);
                }
                else if (MetricsConnection.networkAvailable(_context) == false) {
                    debugLog("Skipping send due to unavailable network connection");
                    _nextSendTime = getNextSendTime(0);
                }
                else {
                    debugLog("Attempting to send metrics");

                    // Send events from event detail table
                    boolean errEvents = sendEvents();

                    // Update failures based on event result
                    _sendFailures = errEvents ? _sendFailures+1 : 0;

                    // Calculate next send time based on new failure count
                    _nextSendTime = getNextSendTime(_sendFailures);
                }
            }
        }

        /**
         * Values are stored as plain strings, unlike addJSONKeyValue, which parses arrays and
         * objects.
         */
        private JSONObject getMapAsJson(Map<String, String> map) {
            JSONObject json = new JSONObject();
            try
            {
                Set<Entry<String, String>> set = map.entrySet();
                Iterator<Entry<String, String>> iter = set.iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            catch (JSONException e) {
                Log.e(APP_TAG, "Error creating JSON object for map:" + e);
            }

            return json;
        }

        /**
         * Milliseconds divided by 1000 and cast to int seconds.
         */
        private String getDeviceTime() {
            String prefix = "?time=";
            long time = new Date().getTime();
            return prefix + ((int)(time / 1000));
        }

        private String getHash(String data) {
            String hash = "";
            if (_key != null && !_key.isEmpty()) {
                String prefix = "&hash=";
                hash = prefix + md5(data + _key);
            }

            return hash;
        }

        /**
         * Two hex digits per byte; byte 0x0A gives "a", which is padded to "0a". Returns "" if MD5
         * is unavailable. getBytes uses the platform default charset.
         */
        private String md5(String input) {

            String md5 = "";
            try
            {
                MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                digest.update(input.getBytes());
                byte messageDigest[] = digest.digest();

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++) {

                    String h = Integer.toHexString(0xFF & messageDigest[i]);
                    while(h.length() < 2) {
                        h = "0" + h;
                    }
                    hexString.append(h);
                }
                md5 = hexString.toString();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return md5;
        }

        /**
         * Runs setup once, then loops until stop is called. The queue is drained before sending in
         * each pass so that events logged just before a flush go into the same post.
         */
        @Override
        public void run() {
            debugLog("Starting metrics worker thread");

            // Run the worker at background priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            try {
                // Opening the database here runs onCreate or onUpgrade before the loop starts, and
                // a failure is only logged.
                _db.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e(APP_TAG, "Unable to open metrics database", e);
            }

            // Device info is read once per worker and reused in every post body.
            _deviceInfo = getMapAsJson(DeviceInfo.getInfo(_context));
            _deviceInfoAnonymous = getMapAsJson(DeviceInfo.getAnonymousInfo(_context));

            debugLog(String.format("device info: '%s'", _deviceInfo));
            debugLog(String.format("Anonymous device info: '%s'", _deviceInfoAnonymous));

            while (!_finished) {
                emptyEventQueue();
                sendMetrics();

                try {
                    // An interrupt only ends the sleep early, and the loop continues unless
                    // _finished is set.
                    Thread.sleep(METRICS_POLL_TIME);
                } catch (InterruptedException e) {
                }
            }

            debugLog("Stopped metrics worker thread");
        }
    }
}
