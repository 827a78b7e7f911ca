// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
// Every load ends in the SDK's no-fill callback to the listener it was handed.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

public class AppLovinSdk {
	public static final int NO_FILL = 204;

	public interface AdService {
		void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener);
	}

	public interface NativeAdService {
		void loadNativeAds(int count, AppLovinNativeAdLoadListener listener);
	}

	private static AppLovinSdk instance;

	public static void initializeSdk(Context context) {
		getInstance(context);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	public AdService getAdService() {
		return new AdService() {
			public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
				// No-fill comes before loadNextAd returns; the SDK's loads finish later.
				listener.failedToReceiveAd(NO_FILL);
			}
		};
	}

	public NativeAdService getNativeAdService() {
		return new NativeAdService() {
			public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
				listener.onNativeAdsFailedToLoad(NO_FILL);
			}
		};
	}
}
