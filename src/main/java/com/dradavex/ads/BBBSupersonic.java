/*
 * Adapts the IronSource SDK into a mediated ad network that serves rewarded video, interstitial
 * and offerwall ads, chosen by the inherited type. The static configure step initializes the SDK
 * with the app key from the mediator's network JSON, the consent flag and the shared user id;
 * until that succeeds, load and show fail at once with NETWORK_NOT_READY. initReal fills the
 * per-instance placement id, which load and show also require. load checks availability and
 * capping and show checks availability, both reporting to BBBMediator, while the SDK listener
 * callbacks below deliver the asynchronous outcomes, with isVideoCompleted carrying reward state
 * from a video's playback to its close.
 */
package com.dradavex.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

public class BBBSupersonic extends BBBNetwork implements RewardedVideoListener, OfferwallListener, InterstitialListener {
	private static final String LOG_TAG = "BBBSupersonic";

	/**
	 * Read from the "appKey" field of this network's entry in the mediator's network JSON during
	 * configure.
	 */
	private static String appKey = "";
	/**
	 * Static, so one user id is shared by every instance; configure hands the SDK whatever value
	 * this holds at that moment.
	 */
	private static String mUserId = "";
	/**
	 * Static gate checked by load, show and the lifecycle forwards; set only after SDK init
	 * returns without throwing, and cleared by onCreate.
	 */
	private static boolean isSupersonicConfigured = false;
	/**
	 * Per-instance placement name from the "placement_id" network parameter; an empty value makes
	 * load and show fail with NETWORK_MISSING_DATA.
	 */
	private String mPlacementId = "";
	/**
	 * Becomes true when the SDK reports a reward or the end of playback; onRewardedVideoAdClosed
	 * reads it to choose between dismissed and showFailed, then clears it.
	 */
	private boolean isVideoCompleted = false;

	/**
	 * Routes through configure, so if the SDK is not yet configured this also initializes it, with
	 * consent off.
	 */
	public static void revokeDataConsent()
	{
		BBBLogger.log(5, LOG_TAG, "revokeDataConsent");
		configure(false);
	}

	/**
	 * Same path as revokeDataConsent with consent on; an unconfigured SDK gets initialized here.
	 */
	public static void grantDataConsent()
	{
		BBBLogger.log(5, LOG_TAG, "grantDataConsent");
		configure(true);
	}

	/**
	 * userId must be non-null, since equals is called on it. The id is only stored in the static
	 * field here and is not passed to the SDK by this method; configure sends it only on its
	 * initializing branch.
	 */
	public void initReal(String userId) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "init");

		if (!userId.equals(mUserId)) {
			mUserId = userId;
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "user id changed: " + mUserId);
		}

		mPlacementId = getNetworkParameter("placement_id");

		// An empty placement is only logged here; the failure surfaces when load or show runs.
		if (mPlacementId.isEmpty()) {
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "placement id is not set");
		}
	}

	/**
	 * Initializes the SDK on the first call that gets through without an exception, passing
	 * consent and user id before init. Any exception, such as a missing network entry or "appKey"
	 * field, is logged and leaves the flag false, so the next call repeats the whole setup.
	 */
	public static void configure(boolean hasConsent) {
		if (!isSupersonicConfigured) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "configure");

			try  {
				String networkString = "Supersonic";
				String networksJSON = BBBMediator.getNetworkString();
				JSONObject nwJson = getJSONNetwork(networkString, networksJSON);
				appKey = nwJson.getString("appKey");
				IronSource.setConsent(hasConsent);
				IronSource.setUserId(mUserId);
				IronSource.init(BBBAds.getActivity(), appKey);
				// Set last, so a throw anywhere above leaves the SDK treated as unconfigured.
				isSupersonicConfigured = true;
			}
			catch(Exception e) {
				BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "Error configuring with Exception: " + e.toString());
			}
		}
		else {
			BBBLogger.log(5, LOG_TAG, "already configured");
			// Once configured, later calls only update consent; app key and user id are not sent
			// again.
			IronSource.setConsent(hasConsent);
		}
	}

	/**
	 * Reports through BBBMediator.loadSucceeded or loadFailed before returning on every path
	 * except a fresh interstitial load, whose result arrives later through onInterstitialAdReady
	 * or onInterstitialAdLoadFailed. The argument is ignored.
	 */
	public void load(String unused) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "load");
		// Stamped before any early return, so the start time is recorded on failure paths as well.
		latencyTime = System.currentTimeMillis();
		BBBNetworkEvent event = null;

		// Configuration is checked before the placement id, so an unconfigured network reports
		// NETWORK_NOT_READY even when the placement is also missing.
		if (!isSupersonicConfigured) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed: network not configured");
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
			event.addData("reason", "network not configured");
			BBBMediator.loadFailed(this, event);
			return;
		}

		if (mPlacementId.isEmpty()) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed: missing placement id");
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			event.addData("reason", "missing placement id");
			BBBMediator.loadFailed(this, event);
			return;
		}

		// Cleared on each load so a reward flag left from an earlier video cannot mark the next
		// one complete.
		isVideoCompleted = false;

		if (type == AdType.VIDEO) {
			// Registers this instance so the SDK's video callbacks reach it; show registers again
			// before playing.
			IronSource.setRewardedVideoListener(this);
			if (IronSource.isRewardedVideoAvailable()) {
				// The cap is checked in both branches, so a capped placement reports
				// NETWORK_CAP_REACHED whether or not a video is available; only an available,
				// uncapped video succeeds.
				if (IronSource.isRewardedVideoPlacementCapped(mPlacementId)) {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed, video placement: " + mPlacementId + " has reached its ad limit");
					BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CAP_REACHED));
				}
				else {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadSucceeded for video: " + mPlacementId);
					BBBMediator.loadSucceeded(this);
				}
			}
			else {
				if (IronSource.isRewardedVideoPlacementCapped(mPlacementId)) {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed, video placement: " + mPlacementId + " has reached its ad limit");
					BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CAP_REACHED));
				}
				else {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed for video");
					BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED));
				}
			}
		}
		else if (type == AdType.INTERSTITIAL) {
			IronSource.setInterstitialListener(this);
		
			// A ready, uncapped interstitial succeeds at once; a capped placement fails with
			// NETWORK_CAP_REACHED whether ready or not.
			if (IronSource.isInterstitialReady()) {
				if (IronSource.isInterstitialPlacementCapped(mPlacementId)) {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed, interstitial placement: " + mPlacementId + " has reached its ad limit");
					BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CAP_REACHED));
				}
				else {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "interstitial already loaded");
					BBBMediator.loadSucceeded(this);
				}
			}
			else {
				if (IronSource.isInterstitialPlacementCapped(mPlacementId)) {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed, interstitial placement: " + mPlacementId + " has reached its ad limit");
					BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CAP_REACHED));
				}
				else {
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loading interstitial: " + mPlacementId);
					// No mediator call here: the outcome is delivered later to this registered
					// listener by onInterstitialAdReady or onInterstitialAdLoadFailed.
					IronSource.loadInterstitial();
				}
			}
		}
		else if (type == AdType.LIST) {
			// The offerwall has no capping check; availability alone decides the result.
			IronSource.setOfferwallListener(this);

			if (IronSource.isOfferwallAvailable()) {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadSucceeded for offerwall: " + mPlacementId);
				BBBMediator.loadSucceeded(this);
			}
			else {
				BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED));
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed for offerwall");
			}
		}
		else {
			// Any type other than VIDEO, INTERSTITIAL or LIST fails with NETWORK_UNKNOWN_AD_TYPE.
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadFailed: unsupported ad type");
			BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE));
		}
	}

	/**
	 * Same precondition checks, in the same order, as load. When the ad is available the SDK is
	 * asked to show it and success is reported later by the opened or show-succeeded callback;
	 * otherwise showFailed is reported at once. Capping is not rechecked here, and the argument is
	 * ignored.
	 */
	public void show(String unused) {
		latencyTime = System.currentTimeMillis();
		BBBNetworkEvent event = null;

		if(!isSupersonicConfigured)
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed: network not ready");
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
			event.addData("reason", "network not configured");
			BBBMediator.showFailed(this, event);
			return;
		}

		if (mPlacementId.isEmpty()) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed: missing placement id");
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			event.addData("reason", "missing placement id");
			BBBMediator.showFailed(this, event);
			return;
		}

		if(type == AdType.VIDEO)
		{
			// Registering again right before the show makes the callbacks for this presentation
			// come to this instance.
			IronSource.setRewardedVideoListener(this);
			if(IronSource.isRewardedVideoAvailable())
			{
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show video: " + mPlacementId);
				IronSource.showRewardedVideo(mPlacementId);
			}
			else
			{
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show failed: no video loaded");
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
			}
		}
		else if(type == AdType.INTERSTITIAL)
		{
			IronSource.setInterstitialListener(this);
			if(IronSource.isInterstitialReady()) {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show interstitial: " + mPlacementId);
				IronSource.showInterstitial(mPlacementId);
			} else {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show failed: no interstitial loaded");
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
			}
		}
		else if(type == AdType.LIST) {
			IronSource.setOfferwallListener(this);
			if (IronSource.isOfferwallAvailable()) {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show offerwall: " + mPlacementId);
				IronSource.showOfferwall(mPlacementId);
			}
			else {
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show failed: no offerwall loaded");
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
			}
		}
		else
		{
			BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE));
		}
	}

	//////////////////////////////////////
	///////// Lifecycle events
	/////////////////////////////////////

	public static void onCreate() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onCreate");
		// Clearing the flag makes the next configure run full SDK initialization again and stops
		// resume and pause forwarding until then.
		isSupersonicConfigured = false;
	}

	public static void onResume() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onResume");
		// Forwarded only after a successful configure, using the activity from BBBAds.
		if(isSupersonicConfigured) {
			IronSource.onResume(BBBAds.getActivity());
		}
	}

	public static void onPause() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onPause");
		if(isSupersonicConfigured) {
			IronSource.onPause(BBBAds.getActivity());
		}
	}

	//////////////////////////////////////
	///////// RewardedVideoListener callbacks
	/////////////////////////////////////


	/**
	 * Invoked when there is a change in the video ad availability status.
	 *
	 * @param available - true when rewarded videos are available, false otherwise.
	 */
	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		// Availability changes are only logged; load queries isRewardedVideoAvailable directly
		// instead.
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAvailabilityChanged: " + available);
	}

	/**
	 * Invoked when the user completed the video and should be rewarded.
	 *
	 * @param placement - the Placement the user completed a video from.
	 */
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAdRewarded - " + placement.toString());
		// Marks the video as earned; either this or onRewardedVideoAdEnded is enough for the close
		// handler to report completion.
		isVideoCompleted = true;
	}

	/**
	 * Invoked when RewardedVideo call to show a rewarded video has failed
	 * IronSourceError contains the reason for the failure.
	 */
	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAdShowFailed - " + ironSourceError.toString());
		// SDK show failures are wrapped as NETWORK_ERROR_CALLBACK with the SDK's error code and
		// message attached as event data.
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		event.addData("errorCode", ironSourceError.getErrorCode());
		event.addData("errorMsg", ironSourceError.getErrorMessage());
		BBBMediator.showFailed(this, event);
	}

	/**
	 * Invoked when the video ad opens.
	 */
	@Override
	public void onRewardedVideoAdOpened() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAdOpened");
		// For video, opening counts as a successful show; completion is judged separately on
		// close.
		BBBMediator.showSucceeded(this);
	}

	/**
	 * Invoked when the video ad is closed.
	 */
	@Override
	public void onRewardedVideoAdClosed() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAdClosed");
		BBBNetworkEvent event = null;
		// Example: opened, then closed before any reward or end callback, leaves the flag false,
		// so the mediator receives showFailed with NETWORK_VIEW_INCOMPLETE even though
		// showSucceeded was already sent on open.
		if (isVideoCompleted) {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "video was fully watched");
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_COMPLETE);
			BBBMediator.dismissed(this, event);
		}
		else {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "video was prematurely dismissed");
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_INCOMPLETE);
			BBBMediator.showFailed(this, event);
		}
		// Reset after every close so the next video starts as not completed.
		isVideoCompleted = false;
	}

	/**
	 * Invoked when the video ad starts playing.
	 */
	@Override
	public void onRewardedVideoAdStarted() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAdStarted");
	}

	/**
	 * Invoked when the video ad finishes playing.
	 */
	@Override
	public void onRewardedVideoAdEnded() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onRewardedVideoAdEnded");
		// Playback reaching its end counts the same as a reward for completion.
		isVideoCompleted = true;
	}

	/**
	 * Invoked when the video ad is clicked.
	 *
	 * @param placement - the Placement that was clicked.
	 */
	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		// Clicks are forwarded with an empty string as the second argument; the SDK's placement is
		// not passed on.
		BBBMediator.adClicked(this, "");
	}

	//////////////////////////////////////
	///////// InterstitialListener callbacks
	/////////////////////////////////////

	/**
	 * Invoked when Interstitial Ad is ready to be shown after load function was called.
	 */
	@Override
	public void onInterstitialAdReady() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdReady");
		// Completes the deferred interstitial load that load started with loadInterstitial.
		BBBMediator.loadSucceeded(this);
	}

	/**
	 * invoked when there is no Interstitial Ad available after calling load function.
	 *
	 * @param ironSourceError - IronSourceError object which represents the reason of the error
	 */
	@Override
	public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdLoadFailed - " + ironSourceError.toString());
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		event.addData("errorCode", ironSourceError.getErrorCode());
		event.addData("errorMsg", ironSourceError.getErrorMessage());
		// Failure of that deferred load, reported with the SDK's code and message.
		BBBMediator.loadFailed(this, event);
	}

	/**
	 * Invoked when the Interstitial Ad Unit has opened.
	 */
	@Override
	public void onInterstitialAdOpened() {
		// Opening alone is not reported; onInterstitialAdShowSucceeded signals the successful
		// show.
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdOpened");
	}

	/**
	 * Invoked when the ad is closed and the user is about to return to the application.
	 */
	@Override
	public void onInterstitialAdClosed() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdClosed");
		// Interstitials carry no completion state, so dismissal passes a null event.
		BBBMediator.dismissed(this, null);
	}

	/**
	 * Invoked when the ad was opened successfully.
	 */
	@Override
	public void onInterstitialAdShowSucceeded() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdShowSucceeded");
		BBBMediator.showSucceeded(this);
	}

	/**
	 * Invoked when showing the ad failed.
	 *
	 * @param ironSourceError - IronSourceError object which represents the reason of the error
	 */
	@Override
	public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdShowFailed");
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		event.addData("errorCode", ironSourceError.getErrorCode());
		event.addData("errorMsg", ironSourceError.getErrorMessage());
		// Same event shape as the video show failure.
		BBBMediator.showFailed(this, event);
	}

	/**
	 * Invoked when the ad is clicked.
	 */
	@Override
	public void onInterstitialAdClicked() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onInterstitialAdClicked");
		BBBMediator.adClicked(this, "");
	}
	//////////////////////////////////////
	///////// OfferwallListener callbacks
	/////////////////////////////////////

	/**
	 * Invoked when there is a change in the Offerwall availability status.
	 *
	 * @param available - true when the Offerwall is available, false otherwise.
	 */
	@Override
	public void onOfferwallAvailable(boolean available) {
		// Only logged; load checks isOfferwallAvailable directly.
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onOfferwallAvailable: " + available);
	}

	/**
	 * Invoked when the method 'showOfferwall' is called and the Offerwall is ready to be shown.
	 */
	@Override
	public void onOfferwallOpened() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onOfferwallOpened");
		// Offerwall opening is reported as a successful show.
		BBBMediator.showSucceeded(this);
	}

	/**
	 * Invoked when the method 'showOfferwall' is called and the Offerwall fails to load.
	 *
	 * @param ironSourceError - An object which represents the reason of 'showOfferwall' failure.
	 */
	@Override
	public void onOfferwallShowFailed(IronSourceError ironSourceError) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onOfferwallShowFailed");
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		event.addData("errorCode", ironSourceError.getErrorCode());
		event.addData("errorMsg", ironSourceError.getErrorMessage());
		BBBMediator.showFailed(this, event);
	}

	/**
	 * Invoked each time the user completes an Offerwall engagement.
	 */
	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onOfferwallAdCredited");
		// Credit notifications are neither forwarded nor counted; false is returned for every one.
		return false;
	}

	/**
	 * Invoked when the Offerwall close.
	 */
	@Override
	public void onOfferwallClosed() {
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onOfferwallClosed");
		// Closing is reported as a dismissal with no event, as for interstitials.
		BBBMediator.dismissed(this, null);
	}

	/**
	 * Invoked when checking user credits has failed
	 */
	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError error) {
		// Credit query failures are only logged and never reach the mediator.
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onGetOfferwallCreditsFailed - " + error.toString());
	}
}
