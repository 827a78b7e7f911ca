// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
// A preload ends in the SDK's no-fill callback; it is never ready, and shows nothing.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
	public static AppLovinIncentivizedInterstitial create(Activity activity) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void setUserIdentifier(String userIdentifier) {}

	public void preload(AppLovinAdLoadListener listener) {
		// No-fill comes before preload returns; the SDK reports loads later.
		listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
	}

	public boolean isAdReadyToDisplay() {
		return false;
	}

	public void show(Activity activity, String placement, AppLovinAdRewardListener rewardListener,
			AppLovinAdVideoPlaybackListener videoListener, AppLovinAdDisplayListener displayListener,
			AppLovinAdClickListener clickListener) {}

	public void show(Activity activity, AppLovinAdRewardListener rewardListener,
			AppLovinAdVideoPlaybackListener videoListener, AppLovinAdDisplayListener displayListener,
			AppLovinAdClickListener clickListener) {}
}
