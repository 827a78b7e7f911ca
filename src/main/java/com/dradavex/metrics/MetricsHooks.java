/*
 * Static hooks for an activity's lifecycle that turn create, pause and resume into metrics events.
 * onCreate is the only hook that calls BBBMetrics.init, with the application context, and it logs
 * a launch event. Pause and resume log their own events and carry the launch timestamp held in one
 * static field. The remaining hooks only write debug log lines.
 */
package com.dradavex.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

public class MetricsHooks
{
    protected static final String APP_TAG = "MetricsHooks";

    /**
     * Shared by all three events. Zero means no time has been stamped yet in this process.
     */
    private static long _launchTime = 0;

    private static final String LAUNCH_TIME_KEY = "launch_time";
    private static final String LAUNCH_EVENT_ID = "game_launch";
    private static final String RESUME_EVENT_ID = "game_resume";
    private static final String PAUSE_EVENT_ID = "game_pause";

    // Launch time in seconds, reset on every launch event
    private static String getLaunchTime(String eventId)
    {
        // A pause or resume seen before any launch also stamps the time, so "0" is never reported.
        // Integer division drops milliseconds, so 12,345,678 ms gives "12345".
        if((_launchTime == 0) || LAUNCH_EVENT_ID.equals(eventId))
        {
            Date now = new Date();
            _launchTime = now.getTime() / 1000;
        }
        return "" + _launchTime;
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity)
    {
        Log.d(APP_TAG, "onCreate()");
        BBBMetrics.init(activity.getApplicationContext());
        BBBMetrics.logEvent(LAUNCH_EVENT_ID, LAUNCH_TIME_KEY, getLaunchTime(LAUNCH_EVENT_ID));
    }

    public static void onDestroy()
    {
        Log.d(APP_TAG, "onDestroy()");
    }

    public static void onStart()
    {
        Log.d(APP_TAG, "onStart()");
    }

    public static void onStop()
    {
        Log.d(APP_TAG, "onStop()");
    }

    public static void onPause()
    {
        Log.d(APP_TAG, "onPause()");
        BBBMetrics.logEvent(PAUSE_EVENT_ID, LAUNCH_TIME_KEY, getLaunchTime(PAUSE_EVENT_ID));
    }

    public static void onResume()
    {
        Log.d(APP_TAG, "onResume()");
        BBBMetrics.logEvent(RESUME_EVENT_ID, LAUNCH_TIME_KEY, getLaunchTime(RESUME_EVENT_ID));
    }

    public static void onNewIntent(Intent intent)
    {
        Log.d(APP_TAG, "onNewIntent()");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(APP_TAG, "onActivityResult()");
    }
}
