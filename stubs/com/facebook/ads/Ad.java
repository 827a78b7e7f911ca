// Stand-in for Facebook Audience Network (an ad service, not served here): a network with no ad to give.
package com.facebook.ads;

public interface Ad {
	void loadAd();
	void destroy();
}
