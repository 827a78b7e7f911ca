// Stand-in for the IronSource mediation SDK (an ad service, not served here): a network with no ad to give.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialListener {
	void onInterstitialAdReady();
	void onInterstitialAdLoadFailed(IronSourceError error);
	void onInterstitialAdOpened();
	void onInterstitialAdClosed();
	void onInterstitialAdShowSucceeded();
	void onInterstitialAdShowFailed(IronSourceError error);
	void onInterstitialAdClicked();
}
