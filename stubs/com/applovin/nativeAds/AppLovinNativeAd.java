// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.nativeAds;

public interface AppLovinNativeAd {
	String getTitle();
	String getDescriptionText();
	String getImageUrl();
	String getIconUrl();
	String getCtaText();
	String getImpressionTrackingUrl();
	String getClickUrl();
}
