// Stand-in for Facebook Audience Network (an ad service, not served here): a network with no ad to give.
// A load ends in onError with NO_FILL, so its texts and images are never filled.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class NativeAd implements Ad {
	public enum MediaCacheFlag { NONE }

	public interface Image {
		String getUrl();
	}

	private final String placementId;
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Fails before loadAd returns; the SDK's load calls back later.
	 */
	public void loadAd() {
		listener.onError(this, AdError.NO_FILL);
	}

	public void loadAd(EnumSet<MediaCacheFlag> flags) {
		loadAd();
	}

	public void destroy() {}

	public String getId() {
		return placementId;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}
}
