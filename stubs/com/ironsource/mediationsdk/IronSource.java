// Stand-in for the IronSource mediation SDK (an ad service, not served here): a network with no ad to give.
// Nothing is ever available or ready; loadInterstitial ends in the listener's load failure; nothing is capped or shown.
// The consent it is given is written to the log under "IronSource".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	private static InterstitialListener interstitialListener;

	public static void setConsent(boolean consent) {
		Log.i("IronSource", "setConsent " + consent);
	}

	public static void setUserId(String userId) {}

	public static void init(Activity activity, String appKey) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setOfferwallListener(OfferwallListener listener) {}

	public static boolean isRewardedVideoAvailable() {
		return false;
	}

	public static boolean isRewardedVideoPlacementCapped(String placement) {
		return false;
	}

	public static boolean isInterstitialReady() {
		return false;
	}

	public static boolean isInterstitialPlacementCapped(String placement) {
		return false;
	}

	public static boolean isOfferwallAvailable() {
		return false;
	}

	public static void loadInterstitial() {
		// The failure reaches the listener before loadInterstitial returns, where the SDK reports
		// loads later.
		interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
	}

	public static void showRewardedVideo(String placement) {}

	public static void showInterstitial(String placement) {}

	public static void showOfferwall(String placement) {}
}
