// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
	void adClicked(AppLovinAd ad);
}
