/*
 * Adapts the AppLovin SDK to the mediation layer for interstitial, reward and native ads. The
 * static onCreate builds one shared SDK instance, interstitial dialog and incentivized
 * interstitial, and each instance then runs initReal, load and show against those shared objects
 * according to its type. SDK results arrive through the listener methods this class implements and
 * are turned into BBBMediator load, show, click and dismiss reports. The video flags set by the
 * playback callbacks decide in adHidden whether a dismissal counts as a complete view. onCreate
 * has to run before initReal, load or show, because they call methods on the static ad objects it
 * creates.
 */
package com.dradavex.ads;

import android.content.Intent;
import android.net.Uri;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the listener in each SDK call it makes, so one object receives the load,
 * display, playback, click, reward and native callbacks for the ad it requested.
 */
public class BBBAppLovin extends BBBNetwork implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdClickListener, AppLovinAdRewardListener, AppLovinNativeAdLoadListener
{
	private static final String LOG_TAG = "BBBAppLovin";

	// key of the AppLovin native ad inside the advertiser data
	private static final String NATIVE_KEY	= "AppLovinNativeAd";

	// SDK instance
	private static AppLovinSdk sdk = null;

	// ads
	private static AppLovinIncentivizedInterstitial incentivizedInterstitial = null;
	/**
	 * Filled by adReceived for an interstitial request; show renders it when the dialog has no ad
	 * ready, then clears it so it is rendered only once. Static, so it is shared by every
	 * instance.
	 */
	private static AppLovinAd interstitialAd = null;
	/**
	 * Static and shared, so load and show register the calling instance as its listeners each
	 * time; callbacks go to whichever instance registered last.
	 */
	private static AppLovinInterstitialAdDialog interstitialAdDialog = null;

	/**
	 * Static, so the last id passed to initReal is kept across instances and compared against the
	 * next one to detect a change.
	 */
	public static String userId = "";
	/**
	 * Read from the network parameters in initReal; load and show report missing data instead of
	 * calling the SDK while it is empty.
	 */
	private String mPlacementId = "";

	/**
	 * Set by videoPlaybackEnded from its fullyWatched argument, read by adHidden.
	 */
	private boolean isVideoCompleted = false;
	/**
	 * Set true only by videoPlaybackBegan, so an ad that plays no video is treated as a plain
	 * dismissal in adHidden.
	 */
	private boolean isVideo = false;

	//--------------------------------------------------
	public static void revokeDataConsent()
	{
		// The consent flag is handed to the SDK with the app context; grantDataConsent sets the
		// opposite value.
		AppLovinPrivacySettings.setHasUserConsent( false, BBBAds.getContext() );
	}

	//--------------------------------------------------
	public static void grantDataConsent()
	{
		AppLovinPrivacySettings.setHasUserConsent( true,  BBBAds.getContext() );
	}

	//--------------------------------------------------
	@Override
	public void initReal( String user_id )
	{
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "init");

		try
		{
			// Guarded because the static dialog is only created by onCreate; a failure here is
			// logged and init continues.
			interstitialAdDialog.setAdLoadListener(this);
			interstitialAdDialog.setAdDisplayListener(this);
			interstitialAdDialog.setAdVideoPlaybackListener(this);
			interstitialAdDialog.setAdClickListener(this);
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG,"Error setting AppLovin Listeners: " + e.getMessage() );
		}

		// Cleared so flags left by an earlier show cannot change how the next adHidden is
		// reported.
		isVideoCompleted = false;
		isVideo = false;

		// update the user id
		if(!user_id.equals(userId))
		{
			userId = user_id;

			try
			{
				incentivizedInterstitial.setUserIdentifier(userId);
			}
			catch(Exception e)
			{
				BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG,"Error changing AppLovin userID: " + e.getMessage() );
			}

			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG,"user id changed: " + userId);
		}

		try
		{
			// Runs whether or not the id changed, so the incentivized interstitial carries the
			// current id on every init.
			incentivizedInterstitial.setUserIdentifier(userId);
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG,"Error setting AppLovin userID: " + e.getMessage() );
		}

		// An empty value is only logged here; load and show are where it turns into a failure.
		mPlacementId = getNetworkParameter("placement_id");
		if(mPlacementId != null && mPlacementId.isEmpty())
		{
			BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "placement id is not set" );
		}
	}

	//--------------------------------------------------
	@Override
	public void load(String tag)
	{
		// Stores the request start time in the inherited latencyTime field.
		latencyTime = System.currentTimeMillis();

		// With no placement id the SDK is not called; the mediator gets a missing-data failure
		// with a reason.
		if( mPlacementId.isEmpty() )
		{
			BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			bbbNetEvent.addData("reason", "missing placement id");
			BBBMediator.loadFailed(this, bbbNetEvent);
		}
		else
		{
			// Re-registered on every load because the dialog is shared by all instances of this
			// class.
			interstitialAdDialog.setAdLoadListener(this);
			interstitialAdDialog.setAdDisplayListener(this);
			interstitialAdDialog.setAdVideoPlaybackListener(this);
			interstitialAdDialog.setAdClickListener(this);

			switch (type)
			{
				case INTERSTITIAL:
					// An ad already held by the dialog counts as loaded at once; otherwise
					// loadNextAd answers later through adReceived or failedToReceiveAd.
					if(interstitialAdDialog.isAdReadyToDisplay())
					{
						BBBMediator.loadSucceeded(this);
					}
					else
					{
						AppLovinSdk.getInstance(BBBAds.getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
					}
					break;
				case REWARD:
					// The result comes back through adReceived or failedToReceiveAd, since this
					// instance is the load listener.
					incentivizedInterstitial.preload(this);
					break;

				case NATIVE:
					// Requests one native ad; the outcome arrives in onNativeAdsLoaded or
					// onNativeAdsFailedToLoad.
					AppLovinSdk.getInstance(BBBAds.getContext()).getNativeAdService().loadNativeAds(1,this);
					break;

				default:
					// Any other ad type fails immediately without an SDK request.
					BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE);
					BBBMediator.loadFailed(this, bbbNetEvent);
					break;
			}
		}
	}

	//--------------------------------------------------
	@Override
	public void show(String tag)
	{
		// Restarts the latency timer for the show step.
		latencyTime = System.currentTimeMillis();

		if( mPlacementId.isEmpty() )
		{
			BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			bbbNetEvent.addData("reason", "missing placement id");
			BBBMediator.showFailed(this, bbbNetEvent);
		}
		else
		{
			interstitialAdDialog.setAdLoadListener(this);
			interstitialAdDialog.setAdDisplayListener(this);
			interstitialAdDialog.setAdVideoPlaybackListener(this);
			interstitialAdDialog.setAdClickListener(this);

			// Reset before showing so adHidden judges only this show.
			isVideo = false;
			isVideoCompleted = false;

			// Checks only whether the key is present in params, not whether the id is empty, to
			// pick the SDK overload with or without a placement.
			boolean hasPlacement = params.containsKey("placement_id");

			if(type == AdType.INTERSTITIAL)
			{
				// Two sources in order: an ad the dialog already holds, then the ad kept by
				// adReceived; with neither, the show fails.
				if (interstitialAdDialog.isAdReadyToDisplay())
				{
					if(hasPlacement)
					{
						interstitialAdDialog.show(mPlacementId);
					}
					else
					{
						interstitialAdDialog.show();
					}
				}
				else if (interstitialAd != null)
				{
					if(hasPlacement)
					{
						interstitialAdDialog.showAndRender(interstitialAd, mPlacementId);
					}
					else
					{
						interstitialAdDialog.showAndRender(interstitialAd);
					}
					// Cleared so the same received ad is not rendered on a later show.
					interstitialAd = null;
				}
				else
				{
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed");
					BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
					BBBMediator.showFailed(this, bbbNetEvent);
				}
			}
			else if(type == AdType.REWARD)
			{
				// This instance fills all four listener slots, so reward, playback, display and
				// click events all come back here.
				if (incentivizedInterstitial.isAdReadyToDisplay())
				{
					if(hasPlacement)
					{
						incentivizedInterstitial.show(BBBAds.getActivity(),mPlacementId,this,this,this,this);
					}
					else
					{
						incentivizedInterstitial.show(BBBAds.getActivity(),this,this,this,this);
					}
				}
				else
				{
					BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed");
					BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
					BBBMediator.showFailed(this, bbbNetEvent);
				}
			}
			else if(type == AdType.NATIVE)
			{
				// Native ads are loaded but never shown through this path; each attempt is
				// reported as a show failure.
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed not handling native show yet");
				BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
				BBBMediator.showFailed(this, bbbNetEvent);

			}
			else
			{
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showFailed");
				BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE);
				BBBMediator.showFailed(this, bbbNetEvent);
			}
		}
	}

	//--------------------------------------------------
	public static void onCreate()
	{
		// Initializes the SDK with the app context, then builds the shared ad objects bound to the
		// current activity; calling it again replaces them for every instance.
		BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "onCreate");

		AppLovinSdk.initializeSdk(BBBAds.getContext());
		sdk = AppLovinSdk.getInstance(BBBAds.getContext());
		interstitialAdDialog = null;
		incentivizedInterstitial = null;

		incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(BBBAds.getActivity());
		interstitialAdDialog = AppLovinInterstitialAd.create(sdk, BBBAds.getActivity());
	}

	//--------------------------------------------------
	// AppLovinAdLoadListener
	@Override
	public void adReceived(AppLovinAd ad)
	{
		// Only interstitial ads are kept here; a reward ad stays inside the incentivized
		// interstitial. Load success is reported for every type.
		if(type == AdType.INTERSTITIAL)
		{
			interstitialAd = ad;
		}
		BBBMediator.loadSucceeded(this);
	}

	@Override
	public void failedToReceiveAd(int errorCode)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "failedToReceiveAd: " + errorCode);

		// The SDK error code is attached to the event so the mediator can report it.
		BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		bbbNetEvent.addData("errorCode", errorCode);
		BBBMediator.loadFailed(this, bbbNetEvent);
	}


	//--------------------------------------------------
	// AppLovinAdDisplayListener
	@Override
	public void adHidden(AppLovinAd ad)
	{
		// A video ad ends as a complete dismissal only if playback reported fully watched;
		// otherwise it is a show failure with view-incomplete. For example, playback ending at 60
		// percent with fullyWatched false gives showFailed. A non-video ad is a plain dismissal
		// with no event.
		if(isVideo)
		{
			if(isVideoCompleted)
			{
				BBBMediator.dismissed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_COMPLETE));
			}
			else
			{
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_INCOMPLETE));
			}
		}
		else
		{
			BBBMediator.dismissed(this, null);
		}
		// Reset so the next ad starts from a non-video state.
		isVideo = false;
		isVideoCompleted = false;
	}

	@Override
	public void adDisplayed(AppLovinAd ad)
	{
		// Display, not playback, marks a successful show.
		BBBMediator.showSucceeded(this);
	}

	//--------------------------------------------------
	// AppLovinAdVideoPlaybackListener
	@Override
	public void videoPlaybackBegan(AppLovinAd ad)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "videoPlaybackBegan: " + ad.getType().toString());
		isVideoCompleted = false;
		isVideo = true;
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percentView, boolean fullyWatched)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "videoPlaybackEnded: " + ad.getType().toString() + " percentViewed: " +  percentView);
		// percentView is only logged; the complete or incomplete decision uses fullyWatched alone.
		isVideoCompleted = fullyWatched;
	}


	//--------------------------------------------------
	// AppLovinAdClickListener
	@Override
	public void adClicked(AppLovinAd ad)
	{
		// TODO: pass on the URL
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "adClicked: " + ad.getType().toString());
		// An empty string is passed as the click URL.
		BBBMediator.adClicked(this, "");
	}

	//--------------------------------------------------
	// AppLovinAdRewardListener
	@Override
	public void userRewardVerified(AppLovinAd ad, Map map)
	{
		// Reward validation results are only logged; the mediator learns the outcome from
		// adHidden's complete or incomplete event.
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "userRewardVerified: " + ad.getType().toString());
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map map)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "userOverQuota: " + ad.getType().toString());
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map map)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "userRewardRejected: " + ad.getType().toString());
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int errorCode)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "validationRequestFailed: " + ad.getType().toString());
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "userDeclinedToViewAd: " + ad.getType().toString());
		// A declined reward offer is reported as an incomplete view, the same as quitting a video
		// early.
		BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_VIEW_INCOMPLETE));
	}

	//--------------------------------------------------
	// AppLovinNativeAdLoadListener
	@Override
	public void onNativeAdsLoaded(List list)
	{
		// An empty result is a load failure. Otherwise only the first ad is used, matching the
		// single ad requested in load.
		if(list.size() == 0)
		{
			BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			bbbNetEvent.addData("reason", "empty list");
			BBBMediator.loadFailed(this, bbbNetEvent);
		}
		else
		{

			AppLovinNativeAd nativeAd = (AppLovinNativeAd)list.get(0);

			// The SDK ad object is stored in the advertiser data under NATIVE_KEY so the
			// impression and click callbacks can get it back through getAppLovinNativeAd.
			HashMap<String, Object> additionalData = new HashMap<>();
			additionalData.put(NATIVE_KEY, nativeAd);

			// placement is the inherited field; the manager receives the ad's text, image and icon
			// URLs and call-to-action text.
			BBBNativeAdManager.createNativeAd(
					this,
					placement,
					nativeAd.getTitle(),
					nativeAd.getDescriptionText(),
					nativeAd.getImageUrl(),
					nativeAd.getIconUrl(),
					nativeAd.getCtaText(),
					additionalData);
		}
	}

	@Override
	public void onNativeAdsFailedToLoad(int errorCode)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onNativeAdsFailedToLoad: " + errorCode);

		BBBNetworkEvent bbbNetEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		bbbNetEvent.addData("errorCode", errorCode);
		BBBMediator.loadFailed(this, bbbNetEvent);
	}

	//--------------------------------------------------
	// native ad callbacks
	@Override
	public void onNativeAdImpression(BBBNativeAd bbbNativeAd)
	{
		AppLovinNativeAd appLovinNativeAd = getAppLovinNativeAd(bbbNativeAd);
		// Fires the ad's impression tracking URL through the manager's SendRequest task.
		new BBBNativeAdManager.SendRequest().execute(appLovinNativeAd.getImpressionTrackingUrl());
	}

	@Override
	public void onNativeAdClick(BBBNativeAd bbbNativeAd)
	{
		AppLovinNativeAd appLovinNativeAd = getAppLovinNativeAd(bbbNativeAd);

		// The click opens the ad's click URL with an ACTION_VIEW intent started from the current
		// activity.
		Uri page = Uri.parse(appLovinNativeAd.getClickUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, page);
		BBBAds.getActivity().startActivity(intent);
	}

	//--------------------------------------------------
	private AppLovinNativeAd getAppLovinNativeAd(BBBNativeAd bbbNativeAd)
	{
		// Expects the advertiser map built in onNativeAdsLoaded, with the SDK ad under NATIVE_KEY.
		HashMap<String, Object> additionalData = bbbNativeAd.getAdvertiserData();
		return (AppLovinNativeAd)additionalData.get(NATIVE_KEY);
	}
}
