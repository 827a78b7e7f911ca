/*
 * Static lifecycle handlers with the names and parameter types the proxy helper looks up, wiring
 * the ad mediator and deep-link caching into the host activity.
 */
package com.dradavex.unitygame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradavex.ads.BBBAds;
import com.dradavex.ads.BBBDeepLink;
import com.dradavex.ads.BBBMediator;

import java.lang.reflect.Method;

public class CustomActivity {
    public static void onCreate(Bundle b, Activity mainAct) {
        BBBAds.init(mainAct, null, null);
        BBBMediator.onCreate();

        //if this intent has a deep link baked into it, cache it
        if(mainAct.getIntent().getData() != null) {
            BBBDeepLink.saveDeepLink(mainAct.getIntent().getData());
        }

        try {
            // The push class is resolved by name, so a build without it only logs at debug level.
            Class<?> tapjoySDK = Class.forName("com.dradavex.ads.BBBTapjoy");
            Method setGcmSender = tapjoySDK.getMethod("setGcmSender");
            setGcmSender.invoke(tapjoySDK);
        }
        catch(Exception e) {
            Log.d("CustomActivity", "failed to init tapjoy push");
        }
    }

    /**
     * Matches the helper's one-argument fallback signature; here it only logs.
     */
    public static void onCreate(Bundle b) {
        Log.d("CustomActivity", "custom on create failed");
    }

    public static void onNewIntent(Intent i) {
        Log.d("CustomActivity", "onNewIntent");
        // Caches the link from an intent delivered to the running activity, as onCreate does for
        // the launching intent.
        if(i.getData() != null) {
            BBBDeepLink.saveDeepLink(i.getData());
        }
    }

    public static void onStart() {
        BBBMediator.onStart();
    }

    public static void onPause() {
        BBBMediator.onPause();
    }

    public static void onResume() {
        BBBMediator.onResume();
    }

    public static void onStop() {
        BBBMediator.onStop();
    }

    public static void onDestroy() {
        BBBMediator.onDestroy();
    }

    public static boolean onBackPressed() {
        // Returns the mediator's answer, so true stops the host activity's default back handling.
        if(BBBMediator.onBackPressed()) {
            return true;
        }
        return false;
    }
}
