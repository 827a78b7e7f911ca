/*
 * Adapts Facebook Audience Network interstitial, native and rewarded-video ads to the mediator.
 * load and show choose a branch by the ad type, then create, reuse or show the SDK ad object, and
 * the SDK listener callbacks report each result back through BBBMediator. initReal must run first,
 * because it reads the placement id; without it load and show fail with NETWORK_MISSING_DATA. The
 * interstitial and rewarded objects are static and so shared by every instance, while the native
 * ad and the completion flag belong to one instance. Native impressions and clicks are passed to
 * the SDK as local broadcasts keyed by the SDK ad id.
 */
package com.dradavex.ads;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * The object registers itself as listener on all three SDK ad kinds, so callbacks from any of them
 * arrive on these methods.
 */
public class BBBFacebookAds extends BBBNetwork implements S2SRewardedVideoAdListener, AdListener,
		InterstitialAdListener {
	private static String LOG_TAG = "BBBFacebookAds";
	/**
	 * Static, so a load on one instance destroys and replaces an interstitial created by another;
	 * onInterstitialDismissed resets it to null.
	 */
	private static InterstitialAd interstitialAd = null;
	/**
	 * Static like the interstitial, and kept across loads so a video that is still loaded can be
	 * reported without a new request.
	 */
	private static RewardedVideoAd rewardedAd = null;
	/**
	 * Set only by onRewardedVideoCompleted and cleared on each load; onRewardedVideoClosed reads
	 * it to choose between a dismissal and a show failure.
	 */
	private boolean isVideoCompleted = false;
	/**
	 * Empty until initReal reads it; while it is empty, load and show report NETWORK_MISSING_DATA
	 * instead of touching the SDK.
	 */
	private String mPlacementId = "";
	/**
	 * Stays null below Honeycomb, but load never reaches the native branch on those versions.
	 */
	private EnumSet<NativeAd.MediaCacheFlag> loadParams;
	/**
	 * Compared by identity in onAdLoaded to tell a native load apart from interstitial and
	 * rewarded loads.
	 */
	private NativeAd nativeAd;
	/**
	 * Passed as the first value of the rewarded video's RewardData.
	 */
	private String bbbId;

	@Override
	public void initReal(String id) {
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "initFacebookAds");
		mPlacementId = getNetworkParameter("placement_id");
		// Only logged here; the failure is reported later, when load or show is called.
		if (mPlacementId.isEmpty()) {
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "placement id is not set");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadParams = EnumSet.of(NativeAd.MediaCacheFlag.NONE);
		}
		bbbId = id;
	}

	@Override
	public void load(String param) {
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "load");
		// Reset so a completion from an earlier video does not count for the next one.
		isVideoCompleted = false;
		// Start time for latency measurement; show overwrites it as well.
		latencyTime = System.currentTimeMillis();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "android version too low");
			BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNSUPPORTED_OS_VERSION));
		} else if (mPlacementId.isEmpty()) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			event.addData("reason", "missing placement id");
			BBBMediator.loadFailed(this, event);
		} else if (type == AdType.INTERSTITIAL) {
			// The previous interstitial is destroyed before replacement; because the field is
			// static, it may come from another instance.
			if (interstitialAd != null) {
				interstitialAd.destroy();
				interstitialAd = null;
			}
			interstitialAd = new InterstitialAd(BBBAds.getActivity(), mPlacementId);
			interstitialAd.setAdListener(this);
			interstitialAd.loadAd();
		} else if (type == AdType.NATIVE) {
			nativeAd = new NativeAd(BBBAds.getContext(), mPlacementId);
			nativeAd.setAdListener(this);
			nativeAd.loadAd(loadParams);
		} else if (type == AdType.REWARD) {
			// A video that is still loaded is reused and reported as loaded at once, with no new
			// request.
			if (rewardedAd != null && rewardedAd.isAdLoaded()) {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "rewardedVideoAlreadyLoaded");
				BBBMediator.loadSucceeded(this);
			} else {
				// Otherwise any old object is destroyed and a fresh request started; the result
				// arrives through onAdLoaded or onError.
				if (rewardedAd != null) {
					rewardedAd.destroy();
				}
				rewardedAd = new RewardedVideoAd(BBBAds.getActivity(), mPlacementId);
				rewardedAd.setRewardData(new RewardData(bbbId, "0"));
				rewardedAd.setAdListener(this);
				rewardedAd.loadAd();
			}
		} else {
			// unknown ad type
			BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE));
		}
	}

	@Override
	public void show(String param) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show");
		latencyTime = System.currentTimeMillis();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "android version too low");
			BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNSUPPORTED_OS_VERSION));
		} else if (mPlacementId.isEmpty()) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			event.addData("reason", "missing placement id");
			BBBMediator.showFailed(this, event);
		} else if (type == AdType.INTERSTITIAL) {
			// The field is null after a dismissal, so each interstitial must be loaded again
			// before it can be shown.
			if (interstitialAd != null) {
				interstitialAd.show();
			} else {
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
			}
		} else if (type == AdType.REWARD) {
			// Two cases: no object yet gives NETWORK_NOT_READY, while an object whose video is not
			// loaded gives NETWORK_SHOW_FAILED.
			if (rewardedAd != null) {
				if (rewardedAd.isAdLoaded()) {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "rewardedAd.show");
					rewardedAd.show();
				} else {
					BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
				}
			} else {
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
			}
		}
	}

	/**
	 * Reads back the SDK object that onAdLoaded put under the "fbnativead" key; returns null when
	 * the key is absent.
	 */
	private NativeAd getFbNativeAd(BBBNativeAd nativeAd) {
		HashMap<String, Object> fbData = nativeAd.getAdvertiserData();
		NativeAd fbNativeAd = (NativeAd) fbData.get("fbnativead");
		return fbNativeAd;
	}

	@Override
	public void onNativeAdImpression(BBBNativeAd bbbNativeAd) {
		NativeAd fbNativeAd = getFbNativeAd(bbbNativeAd);
		if (fbNativeAd == null) {
			Log.e(LOG_TAG, "impression was registered for placement: " + bbbNativeAd.getPlacementName() + " id: "
					+ bbbNativeAd.getUniqueId() + " but FBNativeAd object was not found");
			return;
		}
		// The intent action joins a fixed prefix with the SDK ad id, so it names one ad;
		// onNativeAdClick builds the same form with a click prefix.
		Intent impressionIntent = new Intent("com.facebook.ads.native.impression:" + fbNativeAd.getId());
		LocalBroadcastManager.getInstance(BBBAds.getContext()).sendBroadcast(impressionIntent);
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "impression was registered for placement: " + bbbNativeAd.getPlacementName()
				+ " id: " + bbbNativeAd.getUniqueId());
	}

	@Override
	public void onNativeAdClick(BBBNativeAd bbbNativeAd) {
		NativeAd fbNativeAd = getFbNativeAd(bbbNativeAd);
		if (fbNativeAd == null) {
			Log.e(LOG_TAG, "click was registered for placement: " + bbbNativeAd.getPlacementName() + " id: "
					+ bbbNativeAd.getUniqueId() + " but FBNativeAd object was not found");
			return;
		}
		Intent impressionIntent = new Intent("com.facebook.ads.native.click:" + fbNativeAd.getId());
		LocalBroadcastManager.getInstance(BBBAds.getContext()).sendBroadcast(impressionIntent);
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "click was registered for placement: " + bbbNativeAd.getPlacementName() + " id: "
				+ bbbNativeAd.getUniqueId());
	}

	/**
	 * Static and apart from any instance; destroys the shared interstitial and rewarded objects
	 * but does not touch the native ad.
	 */
	public static void onDestroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		if (rewardedAd != null) {
			rewardedAd.destroy();
		}
	}

	@Override
	public void onError(Ad paramAd, AdError paramAdError) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onError: " + paramAdError.getErrorMessage());
		// Every SDK error, whatever the ad kind or stage, is reported to the mediator as a load
		// failure with the SDK code and message attached.
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		event.addData("errorCode", paramAdError.getErrorCode());
		event.addData("errorMsg", paramAdError.getErrorMessage());
		BBBMediator.loadFailed(this, event);
	}

	@Override
	public void onAdLoaded(Ad paramAd) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onAdLoaded");
		// Only the native ad object takes this path; interstitial and rewarded loads report
		// success directly in the else branch.
		if (paramAd == nativeAd) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "nativeAd loaded");
			// The SDK object travels in this map so that impressions and clicks can later find it
			// through getFbNativeAd.
			HashMap<String, Object> fbData = new HashMap<String, Object>();
			fbData.put("fbnativead", paramAd);
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "imgUrl:"+ nativeAd.getAdIcon().getUrl());
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "coverUrl:"+ nativeAd.getAdCoverImage().getUrl());
			BBBNativeAdManager.createNativeAd(this, placement, nativeAd.getAdTitle(),
					nativeAd.getAdBody(), nativeAd.getAdCoverImage().getUrl(),
					nativeAd.getAdIcon().getUrl(), nativeAd.getAdCallToAction(), fbData);
		} else {
			BBBMediator.loadSucceeded(this);
		}
	}

	@Override
	public void onAdClicked(Ad paramAd) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onAdClicked");
		// Clicks on any ad kind are reported with an empty string as the second argument.
		BBBMediator.adClicked(this, "");
	}

	@Override
	public void onInterstitialDisplayed(Ad paramAd) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialDisplayed");
		BBBMediator.showSucceeded(this);
	}

	@Override
	public void onInterstitialDismissed(Ad paramAd) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialDismissed");
		BBBMediator.dismissed(this, null);
		// Cleared so that show fails with NETWORK_NOT_READY until the next load.
		interstitialAd = null;
	}

	@Override
	public void onLoggingImpression(Ad paramAd) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onLoggingImpression");
	}

	@Override
	public void onRewardedVideoCompleted() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoCompleted");
		isVideoCompleted = true;
		// For rewarded video, show success is reported when playback completes, not when the video
		// appears.
		BBBMediator.showSucceeded(this);
	}

	@Override
	public void onRewardedVideoClosed() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoClosed");
		// Example: closing after completion reports dismissed with NETWORK_VIEW_COMPLETE; closing
		// early reports showFailed with NETWORK_VIEW_INCOMPLETE.
		if (isVideoCompleted) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "video was fully watched");
			BBBMediator.dismissed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_COMPLETE));
		} else {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "video was prematurely dismissed");
			BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_INCOMPLETE));
		}
	}

	/**
	 * Server-side reward results are only logged; nothing is sent to the mediator.
	 */
	@Override
	public void onRewardServerSuccess() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardServerSuccess");
	}

	@Override
	public void onRewardServerFailed() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardServerFailed");
	}

}
