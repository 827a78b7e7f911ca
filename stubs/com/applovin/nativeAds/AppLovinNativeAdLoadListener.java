// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
	void onNativeAdsLoaded(List ads);
	void onNativeAdsFailedToLoad(int errorCode);
}
