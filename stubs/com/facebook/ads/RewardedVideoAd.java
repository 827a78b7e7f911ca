// Stand-in for Facebook Audience Network (an ad service, not served here): a network with no ad to give.
// A load ends in onError with NO_FILL; it is never loaded, and shows nothing.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
	private S2SRewardedVideoAdListener listener;

	public RewardedVideoAd(Context context, String placementId) {}

	public void setRewardData(RewardData rewardData) {}

	public void setAdListener(S2SRewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		listener.onError(this, AdError.NO_FILL);
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void show() {}

	public void destroy() {}
}
