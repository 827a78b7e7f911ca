// Stand-in for the Tenjin SDK (the Tenjin attribution service is not served here).
// It accepts connect, opt-in / opt-out and events, writing each to the log under "TenjinSDK".
// getDeeplink answers at once as for an install that came from no ad link, unless a test has
// set, with setDeferredDeeplink, the deferred deep link that the service should report.
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TenjinSDK {
	private static final String LOG_TAG = "TenjinSDK";
	private static TenjinSDK instance;
	private static String deferredDeeplink;

	private final String apiKey;

	private TenjinSDK(String apiKey) {
		this.apiKey = apiKey;
	}

	public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
		if (instance == null || !instance.apiKey.equals(apiKey)) {
			instance = new TenjinSDK(apiKey);
		}
		return instance;
	}

	public static void setDeferredDeeplink(String url) {
		deferredDeeplink = url;
	}

	public void optIn() {
		Log.i(LOG_TAG, "optIn " + apiKey);
	}

	public void optOut() {
		Log.i(LOG_TAG, "optOut " + apiKey);
	}

	public void connect() {
		Log.i(LOG_TAG, "connect " + apiKey);
	}

	public void getDeeplink(Callback callback) {
		Map<String, String> data = new HashMap<String, String>();
		if (deferredDeeplink != null) {
			data.put("deferred_deeplink_url", deferredDeeplink);
		}
		// Calls back at once and always as a first session; the real SDK asks the Tenjin service.
		callback.onSuccess(deferredDeeplink != null, true, data);
	}

	public void eventWithName(String name) {
		Log.i(LOG_TAG, "event " + name);
	}

	public void eventWithNameAndValue(String name, String value) {
		Log.i(LOG_TAG, "event " + name + "=" + value);
	}

	public void transaction(String productId, String currencyCode, int quantity, double unitPrice) {
		Log.i(LOG_TAG, "transaction " + productId + " " + quantity + " x " + unitPrice + " " + currencyCode);
	}
}
