// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
	void userRewardVerified(AppLovinAd ad, Map map);
	void userOverQuota(AppLovinAd ad, Map map);
	void userRewardRejected(AppLovinAd ad, Map map);
	void validationRequestFailed(AppLovinAd ad, int errorCode);
	void userDeclinedToViewAd(AppLovinAd ad);
}
