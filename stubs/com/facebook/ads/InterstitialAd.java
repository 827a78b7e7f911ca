// Stand-in for Facebook Audience Network (an ad service, not served here): a network with no ad to give.
// A load ends in onError with NO_FILL; nothing is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		listener.onError(this, AdError.NO_FILL);
	}

	public void show() {}

	public void destroy() {}
}
