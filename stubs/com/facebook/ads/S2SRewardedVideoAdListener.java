// Stand-in for Facebook Audience Network (an ad service, not served here): a network with no ad to give.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends AdListener {
	void onRewardedVideoCompleted();
	void onRewardedVideoClosed();
	void onRewardServerSuccess();
	void onRewardServerFailed();
}
