// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
// The dialog it creates is never ready, and shows nothing.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
		return new AppLovinInterstitialAdDialog() {
			// Listeners are dropped, so no callback fires, unlike the SDK.
			public void setAdLoadListener(AppLovinAdLoadListener listener) {}
			public void setAdDisplayListener(AppLovinAdDisplayListener listener) {}
			public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {}
			public void setAdClickListener(AppLovinAdClickListener listener) {}
			public boolean isAdReadyToDisplay() { return false; }
			public void show() {}
			public void show(String placement) {}
			public void showAndRender(AppLovinAd ad) {}
			public void showAndRender(AppLovinAd ad, String placement) {}
		};
	}
}
