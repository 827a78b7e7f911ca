/*
 * Adapts the NewsFlash native-ad library to the BBBNetwork mediation model, and also offers static
 * per-placement entry points that the game can call without the mediator. Static calls find or
 * create a cached wrapper for the placement, set its reportToMediator to false, and then run the
 * same load and show code as the mediated path. Before each request the instance makes itself the
 * single NewsFlash delegate. The delegate callbacks send results to BBBMediator or to the
 * "LoisLane" reporter, depending on the wrapper's reportToMediator flag. onCreate must run first:
 * until it sets isNewsFlashConfigured, load and show fail at once with NETWORK_NOT_READY.
 */
package com.dradavex.ads;

import android.net.Uri;
import android.util.Log;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each instance stands for one placement. Static state is shared by all instances: the configured
 * flag, the wrapper cache and the map from placement to the wrapper that last loaded it.
 */
public class BBBNewsFlash extends BBBNetwork implements NewsFlashDelegate {
    private static final String LOG_TAG = "BBBNewsFlash";
    /**
     * Set to true only by onCreate, after NewsFlash.init returns, and never set back to false.
     */
    private static boolean isNewsFlashConfigured = false;
    /**
     * Wrappers created by getNewsFlashWrapper, at most one per placement ignoring case; entries
     * are added and never removed.
     */
    private static List<BBBNewsFlash> nativeWrappers_ = new ArrayList<>();
    // the wrapper that last loaded each placement: NewsFlash answers the one delegate, naming the placement
    private static Map<String, BBBNewsFlash> loadingWrappers_ = new HashMap<>();
    private int uniqueId;
    /**
     * Chooses where results go: true sends them to BBBMediator, false sends them to the "LoisLane"
     * report for the placement. initReal sets it to true, and every static entry point sets it to
     * false before acting.
     */
    private boolean reportToMediator = false;

    /**
     * Mediated start-up: syncs the NewsFlash log level and switches this wrapper to mediator
     * reporting.
     */
    @Override
    public void initReal(String user_id) {
        NewsFlash.setLogLevel(BBBLogger.getLevel());
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "init");
        reportToMediator = true;
    }

    /**
     * Resets NewsFlash against the current activity, then withdraws tracking consent;
     * grantDataConsent runs the same sequence with true.
     */
    static public void revokeDataConsent() {
        BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "revokeDataConsent");
        NewsFlash.resetActivity(BBBAds.getActivity(), false);
        NewsFlash.giveDataTrackingConsent(false);
    }

    static public void grantDataConsent() {
        BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "grantDataConsent");
        NewsFlash.resetActivity(BBBAds.getActivity(), false);
        NewsFlash.giveDataTrackingConsent(true);
    }

    /**
     * Asks NewsFlash for the placement's JSON with load_images=true placed between the game's
     * shared params and the caller's. With paramsFromGame "a=1": params "" gives
     * "a=1&load_images=true" and params "b=2" gives "a=1&load_images=true&b=2". With
     * paramsFromGame "" and params "b=2" the result is "load_images=true&b=2".
     */
    @Override
    public void load(String params) {
        NewsFlash.setLogLevel(BBBLogger.getLevel());
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "load: " + placement);
        if (isNewsFlashConfigured) {
            // NewsFlash has one delegate for every placement. The map entry on the next line
            // routes the failure and completion callbacks for this placement back to this wrapper,
            // even if another wrapper becomes the delegate before they arrive.
            NewsFlash.setDelegate(this);
            loadingWrappers_.put(placement, this);
            // Start time for the latency figure that the report-side loadFailed and loadSucceeded
            // attach.
            latencyTime = System.currentTimeMillis();
            String paramsFromGame = BBBMediator.paramsFromGame;
            if (params.equals("")) {
                params = paramsFromGame + "&load_images=true";
            }
            else {
                if (!paramsFromGame.equals("")){
                    params = paramsFromGame + "&load_images=true&" + params;
                } else {
                    params = "load_images=true&" + params;
                }
            }
            NewsFlash.requestJsonData(placement, params);
        }
        else {
            // The failure is reported synchronously, before load returns, and no request is made.
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "NewsFlash has not had onCreate called yet: " + placement);
            BBBNetworkEvent error = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
            loadFailed(error);
        }
    }

    /**
     * Finds a cached wrapper by case-insensitive placement match, or creates, initializes and
     * caches a new one. If creation or init throws, it returns null and caches nothing, so a later
     * call tries again.
     */
    static private BBBNewsFlash getNewsFlashWrapper(String placement) {
        BBBNewsFlash ret = null;

        for (BBBNewsFlash nativeWrapper : nativeWrappers_) {
            if (nativeWrapper.placement.equalsIgnoreCase(placement)) {
                return nativeWrapper;
            }
        }

        try {
            ret = new BBBNewsFlash();
            ret.init("NewsFlash", placement, -1L, System.currentTimeMillis(),
                    1, "0", "", null);

            nativeWrappers_.add(ret);
        }
        catch (Exception exception) {
            Log.e("BBBNewsFlash", "Not able to create a new wrapper" + exception.toString());
            ret = null;
        }

        return ret;
    }

    /**
     * Unlike getNewsFlashWrapper, this lookup matches the placement exactly, case included. A
     * placement never loaded through load falls back to this, the current delegate.
     */
    private BBBNewsFlash getLoadingWrapper(String placement) {
        BBBNewsFlash wrapper = loadingWrappers_.get(placement);
        return wrapper != null ? wrapper : this;
    }

    /**
     * Direct, non-mediated load. If no wrapper could be made, it does nothing and reports nothing.
     */
    static public void loadNewsFlash(String placement, String params) {
        BBBNewsFlash nativeWrapper = getNewsFlashWrapper(placement);
        if (nativeWrapper != null) {
            nativeWrapper.reportToMediator = false;
            nativeWrapper.load(params);
        }
    }

    /**
     * Pass-throughs to NewsFlash for the placement's downloaded JSON and, in the deprecated pair,
     * raw image bytes for the ad at an index.
     */
    static public String getNativePlacementJson(String placement) {
        return NewsFlash.getNativePlacementJson(placement);
    }

    @Deprecated
    static public byte[] getNativeMainImgData(String placement, int index) {
        return NewsFlash.getNativeMainImgData(placement, index);
    }

    @Deprecated
    static public byte[] getNativeIconImgData(String placement, int index) {
        return NewsFlash.getNativeIconImgData(placement, index);
    }

    /**
     * The "cross_promo" placement shows NewsFlash's whole ad list. Any other placement shows its
     * first ad (index 0) through showNativeAd, which does its own configured check.
     */
    @Override
    public void show(String params) {
        latencyTime = System.currentTimeMillis();
        NewsFlash.setLogLevel(BBBLogger.getLevel());
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show: " + placement);
        if (placement.equals("cross_promo")) {
            if (isNewsFlashConfigured) {
                NewsFlash.setDelegate(this);
                NewsFlash.showNativeAdList(placement);
            }
            else {
                BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "NewsFlash has not had onCreate called yet: " + placement);
                BBBNetworkEvent error = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                showFailed(error);
            }
        }
        else {
            NativeAd ad = NewsFlash.getNativeAd(placement, 0);
            showNativeAd(ad);
        }
    }

    /**
     * Selects the ad by its position in the placement's list; showByID below selects by the ad's
     * id instead.
     */
    public void showAtIndex(int index) {
        NewsFlash.setLogLevel(BBBLogger.getLevel());
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show at index: " + index + " for placement: " + placement);
        NativeAd ad = NewsFlash.getNativeAd(placement, index);
        showNativeAd(ad);
    }

    public void showByID(int id) {
        NewsFlash.setLogLevel(BBBLogger.getLevel());
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "show by id: " + id + " for placement: " + placement);
        NativeAd ad = NewsFlash.getNativeAdById(placement, id);
        showNativeAd(ad);
    }

    /**
     * The configured check runs before the null check, so when not configured the result is
     * NETWORK_NOT_READY even if no ad was found. An ad with a non-empty video URL plays as video;
     * otherwise it is shown as a native card.
     */
    private void showNativeAd(NativeAd ad) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "showNativeAd: for placement: " + placement);
        if (isNewsFlashConfigured) {
            NewsFlash.setDelegate(this);
            latencyTime = System.currentTimeMillis();
            if (ad != null) {
                if (!ad.getVideoUrl().equals("")) {
                    NewsFlash.showVideoForAd(ad);
                }
                else {
                    NewsFlash.showNativeCardForAd(ad);
                }
            }
            else {
                BBBNetworkEvent error = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
                error.addData("reason","show Call No Native Ads Found");
                showFailed(error);
            }
        }
        else {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "NewsFlash has not had onCreate called yet: " + placement);
            BBBNetworkEvent error = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
            showFailed(error);
        }
    }

    /**
     * The log lines are gated on INFO_LEV but written with Log.d directly. showNewsFlashById and
     * showNewsFlash follow the same pattern with a different show call.
     */
    static public void showNewsFlashByIndex(String placement, int index) {
        if (BBBLogger.getLevel() >= BBBLogger.INFO_LEV) Log.d(LOG_TAG, "showNewsFlash");
        BBBNewsFlash nativeWrapper = getNewsFlashWrapper(placement);
        if (nativeWrapper != null) {
            nativeWrapper.reportToMediator = false;
            nativeWrapper.showAtIndex(index);
        } else {
            if (BBBLogger.getLevel() >= BBBLogger.INFO_LEV) Log.d(LOG_TAG, "News Flash Wrapper was null for placement " + placement);
        }
    }

    static public void showNewsFlashById(String placement, int id) {
        if (BBBLogger.getLevel() >= BBBLogger.INFO_LEV) Log.d(LOG_TAG, "showNewsFlash");
        BBBNewsFlash nativeWrapper = getNewsFlashWrapper(placement);
        if (nativeWrapper != null) {
            nativeWrapper.reportToMediator = false;
            nativeWrapper.showByID(id);
        } else {
            if (BBBLogger.getLevel() >= BBBLogger.INFO_LEV) Log.d(LOG_TAG, "News Flash Wrapper was null for placement " + placement);
        }
    }

    static public void showNewsFlash(String placement) {
        if (BBBLogger.getLevel() >= BBBLogger.INFO_LEV) Log.d(LOG_TAG, "showNewsFlash");
        BBBNewsFlash nativeWrapper = getNewsFlashWrapper(placement);
        if (nativeWrapper != null) {
            nativeWrapper.reportToMediator = false;
            nativeWrapper.show("");
        } else {
            if (BBBLogger.getLevel() >= BBBLogger.INFO_LEV) Log.d(LOG_TAG, "News Flash Wrapper was null for placement " + placement);
        }
    }

    /**
     * In report mode it opens a "load" report if none is open, and adds latency as now minus
     * latencyTime (1250 - 1000 gives "250"). It then finalizes with an empty network name, because
     * nothing loaded.
     */
    public void loadFailed(BBBNetworkEvent error){
        if (reportToMediator) {
            BBBMediator.loadFailed(this, error);
        } else {
            if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement)){
                BBBReporter.getReporter("LoisLane").createReport("load", placement);
            }
            error.addData("latency", String.valueOf(System.currentTimeMillis()-latencyTime));
            BBBReporter.getReporter("LoisLane").finalizeReport(placement, "", error);
        }
    }

    /**
     * Same flow as loadFailed, but the report is finalized under this network's name with the
     * success event.
     */
    public void loadSucceeded(BBBNetworkEvent event) {
        if (reportToMediator) {
            BBBMediator.loadSucceeded(this);
        } else {
            if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement)){
                BBBReporter.getReporter("LoisLane").createReport("load", placement);
            }
            event.addData("latency", String.valueOf(System.currentTimeMillis()-latencyTime));
            BBBReporter.getReporter("LoisLane").finalizeReport(placement, name, event);
        }
    }

    /**
     * The failure is recorded as an attempted network, and the report is then finalized with no
     * winning network and a null event.
     */
    public void showFailed(BBBNetworkEvent error) {
        if (reportToMediator) {
            BBBMediator.showFailed(this, error);
        } else {
            if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement)) {
                BBBReporter.getReporter("LoisLane").createReport("show", placement);
            }
            error.addData("latency", String.valueOf(System.currentTimeMillis()-latencyTime));
            BBBReporter.getReporter("LoisLane").addAttemptedNetwork(placement, name, error);
            BBBReporter.getReporter("LoisLane").finalizeReport(placement, "", null);
        }
    }

    public void showSucceeded(BBBNetworkEvent event) {
        if (reportToMediator) {
            BBBMediator.showSucceeded(this);
        } else {
            if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement)){
                BBBReporter.getReporter("LoisLane").createReport("show", placement);
            }

            event.addData("latency", String.valueOf(System.currentTimeMillis()-latencyTime));
            BBBReporter.getReporter("LoisLane").finalizeReport(placement, name, event);
        }
    }

    /**
     * Unlike load and show, this always creates a new report without checking for an open one;
     * adClicked does the same.
     */
    public void dismissed(BBBNetworkEvent event){
        if (reportToMediator) {
            BBBMediator.dismissed(this, event);
        } else {
            BBBReporter.getReporter("LoisLane").createReport("dismiss", placement);
            BBBReporter.getReporter("LoisLane").finalizeReport(placement, name, event);
        }
    }

    public void adClicked(BBBNetworkEvent event) {
        if (reportToMediator) {
            BBBMediator.adClicked(this, "", event);
        } else {
            BBBReporter.getReporter("LoisLane").createReport("clicked", placement);
            BBBReporter.getReporter("LoisLane").finalizeReport(placement, name, event);
        }
    }

    /**
     * Records an impression only for ads without video: it reports showSucceeded on the
     * placement's wrapper, carrying the ad's unique id, and then forwards the impression to
     * NewsFlash. Video ads and unknown ids are only logged.
     */
    static public void reportNativeAdImpression(int id, String placement){
        BBBNewsFlash nativeWrapper = getNewsFlashWrapper(placement);
        NativeAd ad = NewsFlash.getNativeAdById(placement, id);
        if (ad != null){
            if (ad.getVideoUrl().equals("")){
                BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_IMPRESSION);
                event.addData("id", String.valueOf(ad.getUniqueId()));
                nativeWrapper.showSucceeded(event);
                NewsFlash.reportNativeAdImpression(id, placement);
            } else {
                Log.e(LOG_TAG, "BBBNewsFlash - reportShow Failed. This ad has a video URL.");
            }
        } else {
            Log.e(LOG_TAG, "BBBNewsFlash - reportShow Failed. No ad found for ID: " + id);
        }
    }

    /**
     * For an ad without video, it records the click on the wrapper and forwards it to NewsFlash.
     * For a video ad, it plays the video instead and records no click.
     */
    static public void reportNativeAdClick(int id, String placement){
        BBBNewsFlash nativeWrapper = getNewsFlashWrapper(placement);
        NativeAd ad = NewsFlash.getNativeAdById(placement, id);
        if (ad != null){
            if (ad.getVideoUrl().equals("")){
                BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_CLICK);
                event.addData("id", String.valueOf(ad.getUniqueId()));
                nativeWrapper.adClicked(event);
                NewsFlash.reportNativeAdClick(id, placement);
            } else {
                NewsFlash.showVideoForAd(ad);
            }
        } else {
            Log.e(LOG_TAG, "BBBNewsFlash - reportClick Failed. No ad found for ID: " + id);
        }
    }

    /**
     * Must run before any load or show. The reporter's type and key are set first. The flag is set
     * only after NewsFlash.init returns, so if init throws, the wrapper stays not ready.
     */
    static public void onCreate() {
        NewsFlash.setLogLevel(BBBLogger.getLevel());
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onCreate");
        BBBReporter.getReporter("LoisLane").setType("news_report");
        BBBReporter.getReporter("LoisLane").setKey("news_data");
        NewsFlash.init(BBBAds.getActivity());
        isNewsFlashConfigured = true;
    }

    /**
     * The event name must match an AdError constant. An unknown name makes valueOf throw, and the
     * catch logs it, so no outcome is delivered. These show callbacks act on this, the current
     * delegate, not the per-placement loading wrapper.
     */
    public void onShowFailed(String event, JSONObject data) {
        try {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onShowFailed with eventName: " + event + " and data: " + data);
            BBBNetworkEvent e = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(event));
            e.addJSONData(data);
            showFailed(e);
        } catch (Exception ex){
            Log.e(LOG_TAG, "onShowFailed eventName does not exist: " + event);
        }
    }

    public void onShowSucceeded(String event, JSONObject data) {
        try {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onShowSucceeded with eventName: " + event + " and data: " + data);
            BBBNetworkEvent e = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(event));
            e.addJSONData(data);
            showSucceeded(e);
        } catch (Exception ex){
            Log.e(LOG_TAG, "onShowSucceeded eventName does not exist: " + event);
        }
    }

    public void onDismissed(String event, JSONObject data) {
        try {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onDismissed with eventName: " + event + " and data: " + data);
            BBBNetworkEvent e = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(event));
            e.addJSONData(data);
            dismissed(e);
        } catch (Exception ex){
            Log.e(LOG_TAG, "onDismissed eventName does not exist: " + event);
        }
    }

    public void onAdClicked(String event, JSONObject data) {
        try {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onAdClicked with eventName: " + event + " and data: " + data);
            BBBNetworkEvent e = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(event));
            e.addJSONData(data);
            adClicked(e);
        } catch (Exception ex){
            Log.e(LOG_TAG, "onAdClicked eventName does not exist: " + event);
        }
    }

    /**
     * Only notifies BBBAds; the load is counted as successful later, in
     * onImageDataDownloadComplete.
     */
    public void onJsonDataDownloaded(String placement) {
        BBBAds.newsFlashJsonDataDownloaded(placement);
    }

    /**
     * After telling BBBAds, it fails the load on the wrapper that requested this placement, adding
     * the reason and NewsFlash's message.
     */
    public void onJsonDataFailed(String placement, String errorMessage) {
        BBBAds.newsFlashJsonDataFailed(placement, errorMessage);
        BBBNetworkEvent e = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
        e.addData("reason", "network error, JSON data could not be downloaded");
        e.addData("errorMsg", errorMessage);
        getLoadingWrapper(placement).loadFailed(e);
    }

    public void onImageDataDownloaded(String placement, int index) {
        BBBAds.newsFlashImageDataDownloaded(placement, index);
    }

    /**
     * One image failing does not fail the load. In report mode it is added as an attempted-network
     * entry on the placement's load report (opening one if needed), with the ad's id when an ad
     * exists at that index. In mediator mode only BBBAds is told.
     */
    @Override
    public void onImageDataFailed(String placement, int index, String errorMessage) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onImageDataFailed");
        BBBAds.newsFlashImageDataFailed(placement, index, errorMessage);
        BBBNewsFlash wrapper = getLoadingWrapper(placement);

        if (!wrapper.reportToMediator) {
            if (!BBBReporter.getReporter("LoisLane").hasOpenReport(wrapper.placement)){
                BBBReporter.getReporter("LoisLane").createReport("load", wrapper.placement);
            }

            BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_IMAGE_LOAD_FAILED);
            NativeAd ad = NewsFlash.getNativeAd(wrapper.placement, index);
            if (ad != null){
                event.addData("id", String.valueOf(ad.getUniqueId()));
            }
            event.addData("errorMsg", errorMessage);
            BBBReporter.getReporter("LoisLane").addAttemptedNetwork(wrapper.placement, wrapper.name, event);
        }
    }

    /**
     * This callback, not the JSON download, marks the load as succeeded for the wrapper that
     * requested the placement.
     */
    public void onImageDataDownloadComplete(String placement) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onImageDataDownloadComplete");
        BBBAds.newsFlashImageDataDownloadComplete(placement);
        getLoadingWrapper(placement).loadSucceeded(new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD));
    }

    /**
     * The link is saved before it is handled, so handleDeepLink acts on the stored link.
     */
    public void onHandleIntent(String deeplinkUrl) {
        Uri uri = Uri.parse(deeplinkUrl);
        BBBDeepLink.saveDeepLink(uri);
        BBBDeepLink.handleDeepLink();
    }

}
