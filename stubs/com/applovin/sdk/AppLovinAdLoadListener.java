// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);
	void failedToReceiveAd(int errorCode);
}
