// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public interface AppLovinInterstitialAdDialog {
	void setAdLoadListener(AppLovinAdLoadListener listener);
	void setAdDisplayListener(AppLovinAdDisplayListener listener);
	void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener);
	void setAdClickListener(AppLovinAdClickListener listener);
	boolean isAdReadyToDisplay();
	void show();
	void show(String placement);
	void showAndRender(AppLovinAd ad);
	void showAndRender(AppLovinAd ad, String placement);
}
