/*
 * Gates attribution tracking by the Tenjin SDK behind a stored consent flag, using static state
 * shared by all callers. onCreate must run first to keep the application context. onResume then
 * reloads the stored consent and, when consent is given and the manifest supplies a key, opts the
 * SDK in, connects and asks for a deferred deep link. Events and purchases are sent only while the
 * context is set and the in-memory flag is true. giveDataTrackingConsent stores a choice and
 * either starts tracking through onResume or opts the SDK out.
 */
package com.dradavex.tenjin.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tenjin.android.Callback;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Method;
import java.util.Map;

public class BBBTenjin
{
    private static final String LOG_TAG = "BBBTenjin";

    /**
     * Application context, not the activity, set by onCreate and cleared by onDestroy; every entry
     * point checks it for null before touching the SDK or preferences.
     */
    private static Context mContext = null;
    /**
     * Set only when onResume finds the manifest key; later calls reuse it to reach the SDK
     * instance, and a withdrawal skips the opt-out while it is still null.
     */
    private static String mApiKey;

    /**
     * Opened lazily from a file named after the package plus a fixed suffix, with the package name
     * as the boolean key.
     */
    public static SharedPreferences consentSettings = null;
    /**
     * In-memory copy of the stored consent; it can be false while storage holds true, e.g. after
     * onPause, so the event methods refuse to send until onResume reloads it.
     */
    public static boolean hasDataConsent = false;



//=========================================================
// Misc events to forward
//=========================================================

    public static void onCreate(Bundle savedInstanceState, Activity activity)
    {
        mContext = activity.getApplicationContext();
    }

    public static void onDestroy()
    {
        mContext = null;
    }

    public static void onStart() { }

    public static void onStop() { }

    public static void onPause()
    {
        // consent is read again from the stored preferences in onResume
        hasDataConsent = false;
    }

    public static void onResume()
    {
        // Checks run in order: context, then stored consent (which also refreshes hasDataConsent),
        // then the manifest key; each failure only logs.
        if (mContext == null) {
            Log.w(LOG_TAG, "Cannot init, context is null.");
        } else if(!checkForDataConsent()) {
            Log.w(LOG_TAG, "Cannot init, no data consent was given.");
        } else {
            try {
                ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if( ai.metaData != null ) {
                    String keyId = "tenjin_key";
                    String key = ai.metaData.getString(keyId);
                    if( key != null ) {
                        mApiKey = key;
                        TenjinSDK tenjinInstance = TenjinSDK.getInstance(mContext, mApiKey);

                        if( hasDataConsent ) {
                            tenjinInstance.optIn();
                        } else {
                            tenjinInstance.optOut();
                        }

                        tenjinInstance.connect();

                        // Acts only on a first session that came from a Tenjin link carrying a
                        // deferred deep link URL; the URL goes to a static saveDeepLink found by
                        // name, so a missing class or method is logged instead of breaking the
                        // callback.
                        tenjinInstance.getDeeplink(new Callback() {
                            @Override
                            public void onSuccess(boolean clickedTenjinLink, boolean isFirstSession, Map<String, String> eventData) {
                                // Channel has specified a deferred deep link for a new install from an ad click
                                if (clickedTenjinLink && isFirstSession && eventData.containsKey("deferred_deeplink_url")) {

                                    try {
                                        Uri deepLinkUrl = Uri.parse(eventData.get("deferred_deeplink_url"));

                                        // a little bit of reflection to call our BBAds deep link code
                                        Class<?> bbbDeepLink = Class.forName("com.dradavex.ads.BBBDeepLink");
                                        Method saveDeepLink = bbbDeepLink.getMethod("saveDeepLink", Uri.class);
                                        saveDeepLink.invoke(bbbDeepLink, deepLinkUrl);

                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "Error saving deep link: " + e.toString());
                                    }
                                }
                            }
                        });

                    } else {
                        Log.w(LOG_TAG, "Warning: Tenjin was not initilized becuase the android manifest does not contain the entry \"" + keyId + "\"");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "Unable to get application meta-data", e);
                // A missing package entry is logged and then reaches the caller as a
                // NullPointerException.
                throw new NullPointerException("Null/Empty game");
            }
        }
    }

    public static void onNewIntent(Intent intent) { }

    public static void onActivityResult(int request, int response, Intent data) { }

//=========================================================
// Custom events
//=========================================================

    public static void sendEvent(String eventName)
    {
        // Consent is read from the in-memory flag, not storage, so an event sent between onPause
        // and onResume is dropped with a warning.
        if (mContext == null) {
            Log.w(LOG_TAG, "Cannot send event, context is null.");
        } else if(!hasDataConsent) {
            Log.w(LOG_TAG, "Cannot send event, no data consent was given.");
        } else if (eventName == null || eventName.isEmpty()) {
            Log.w(LOG_TAG, "event name was null or empty");
        } else {
            TenjinSDK tenjinInstance = TenjinSDK.getInstance(mContext, mApiKey);
            tenjinInstance.eventWithName(eventName);
        }
    }

    public static void sendEvent(String eventName, int eventValue)
    {
        if (mContext == null) {
            Log.w(LOG_TAG, "Cannot send event, context is null.");
        } else if(!hasDataConsent) {
            Log.w(LOG_TAG, "Cannot send event, no data consent was given.");
        } else if (eventName == null || eventName.isEmpty()) {
            Log.w(LOG_TAG, "event name was null or empty");
        } else {
            TenjinSDK tenjinInstance = TenjinSDK.getInstance(mContext, mApiKey);
            // The integer is sent as its decimal text, e.g. 250 becomes "250".
            tenjinInstance.eventWithNameAndValue(eventName, Integer.toString(eventValue));
        }
    }

    public static void trackPurchase(String productId, double price)
    {
        if (mContext == null) {
            Log.w(LOG_TAG, "Cannot track purchase, context is null.");
        } else if(!hasDataConsent) {
            Log.w(LOG_TAG, "Cannot track purchase, no data consent was given.");
        } else if (productId == null || productId.isEmpty()) {
            Log.w(LOG_TAG, "productId was null or empty");
        } else {
            TenjinSDK tenjinInstance = TenjinSDK.getInstance(mContext, mApiKey);
            // Recorded as one unit in US dollars at the given price; e.g. trackPurchase("gems",
            // 0.99) reports quantity 1 at 0.99 USD.
            tenjinInstance.transaction(productId, "USD", 1, price);
        }
    }

//=========================================================
// Data consent
//=========================================================
    public static void giveDataTrackingConsent(boolean hasConsent)
    {
        // a withdrawal is always stored and handed to the SDK: onPause clears the flag while the stored consent stays
        if(hasConsent != hasDataConsent || !hasConsent) {
            // Granting while the flag is already true does nothing; a change or any withdrawal
            // gets here.
            if (mContext == null) {
                Log.w(LOG_TAG, "Cannot set consent, context is null.");
            } else {
                if (consentSettings == null) {
                    consentSettings = mContext.getSharedPreferences(mContext.getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
                }

                SharedPreferences.Editor editor = consentSettings.edit();
                editor.putBoolean(mContext.getPackageName(), hasConsent);
                // commit writes synchronously, so the onResume call below reads the new value back
                // from storage.
                editor.commit();

                hasDataConsent = hasConsent;

                if(hasConsent) {
                    // start tracking now that we have consent
                    onResume();
                } else if(mApiKey != null) {
                    // stop the tracking that was started
                    TenjinSDK.getInstance(mContext, mApiKey).optOut();
                }
            }
        }
    }

    /**
     * Reloads hasDataConsent from storage, false when nothing was stored, and returns it; without
     * a context it returns false and leaves the flag unchanged.
     */
    private static boolean checkForDataConsent()
    {
        boolean retVal = false;
        if (mContext == null) {
            Log.w(LOG_TAG, "Cannot check consent, context is null.");
        } else {
            if (consentSettings == null) {
                consentSettings = mContext.getSharedPreferences(mContext.getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
            }

            hasDataConsent = consentSettings.getBoolean(mContext.getPackageName(), false);
            retVal = hasDataConsent;
        }
        return retVal;
    }

}
