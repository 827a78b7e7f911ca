/*
 * Static holders for a placement name, network name and ad type, plus the enums for ad types and
 * failure events. Each NetworkEvent pairs a numeric code with a message, for example code 301 for
 * NATIVEAD_IMAGE_LOAD_FAILED.
 */
package com.dradavex.newsflash;

public class NativeAdConfig 
{
	public static String placement;
	public static String networkName;
	/**
	 * Null until assigned; placement and networkName also default to null.
	 */
	public static AdType adType = null;
	
	/** Ad types for NewsFlash */
	public enum AdType
	{
		INTERSTITIAL,
		VIDEO,
		LIST,
		TRACKER,
		REWARD
	}
	
	/** Possible failure events for NewsFlash */
	public enum NetworkEvent
	{
		NATIVEAD_NO_STORAGE					(300,	"Unable to read/write to phone for this native ad."),
		NATIVEAD_IMAGE_LOAD_FAILED			(301,	"Failed to load image for this native ad.");
		
		public int eventCode = 0;
		public String eventMsg = "";
		
		NetworkEvent(int code, String message) {
			eventCode = code;
			eventMsg = message;
		}
						
	}
}
