/*
 * Shows a native ad full screen over the activity window, using only a close button, a main image
 * and an action button. show follows the same sequence as the feature card: error check, null-ad
 * failure report, then on the UI thread it resolves orientation-specific ids, locks orientation,
 * inflates and attaches the layout, fills the views, reports the impression and success, and wires
 * the clicks. It sets no title, description or icon. It leaves the action button unclickable when
 * the advertiser data has no click_url.
 */
package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashAdDisplayer;
import com.dradavex.newsflash.NewsFlashDelegate;

import org.json.JSONObject;

public class FullScreenLayout extends NewsFlashAdDisplayer {

    public FullScreenLayout() {
        super();
        this.setLogTag("FullScreenLayout");
    }

    public FullScreenLayout(Activity context_, String placementName, NewsFlashDelegate delegate_, boolean isBaseView_) {
        super(context_, placementName, delegate_, isBaseView_);
        this.setLogTag("FullScreenLayout");
    }

    @Override
    public void setLayoutName() {
        // Resource names are built as fullscreenview_ plus the orientation string plus a suffix,
        // so matching layout and id resources are needed for each orientation.
        this.layoutName = "fullscreenview";
    }

    @Override
    public void show(final NativeAd nativeAd) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "show");
        // A true result means the base already handled a blocking condition, and show does nothing
        // more.
        if (!checkForDefaultShowErrors()) {
            // A missing ad is reported at once on the caller's thread with NETWORK_SHOW_FAILED.
            if (nativeAd == null) {
                JSONObject info = new JSONObject();
                try{
                    info.put("reason","showNativeAd Call No Native Ads Found");
                    } catch (Exception e) {
                        NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
                        }
                delegate.onShowFailed("NETWORK_SHOW_FAILED" ,info);
            } else {
            // Posted to the UI thread because views are created and changed; errors inside cannot
            // propagate back to the caller of show.
            activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            try {
                // The layout and the root id use the same name and are told apart by resource
                // type; a name that does not exist gives id 0.
                int layoutId = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "layout", activity.getApplicationContext().getPackageName());
                int adViewId = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "id", activity.getApplicationContext().getPackageName());
                int closeBtnId = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_closeBtn", "id", activity.getApplicationContext().getPackageName());
                int mainImgId = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_mainImg", "id", activity.getApplicationContext().getPackageName());
                int actionBtnId = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_actionBtn", "id", activity.getApplicationContext().getPackageName());
                int backdropId = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_backdrop", "id", activity.getApplicationContext().getPackageName());

                // Saved so each early return can undo lockOrientation and the click handlers get
                // the original value.
                int requestedOrientation = activity.getRequestedOrientation();
                lockOrientation(activity);

                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                View adsView = inflateView(layoutId, viewGroup);
                // Inflation failed, so nothing is attached and only the orientation is restored.
                if (adsView == null) {
                    activity.setRequestedOrientation(requestedOrientation);
                    return;
                }

                // The only failure path that notifies the delegate, sending the exception message
                // and ad id as NETWORK_EXCEPTION.
                try {
                    viewGroup.addView(adsView);
                } catch(Exception e) {
                    NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception: " + e.getMessage());
                    JSONObject info = new JSONObject();
                    try {
                        info.put("exception", e.getMessage());
                        info.put("id",String.valueOf(nativeAd.getUniqueId()));
                    } catch (Exception e2) {
                        NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show");
                    }
                    delegate.onShowFailed("NETWORK_EXCEPTION" ,info);
                    if (adsView != null) {
                        viewGroup.removeView(adsView);
                    }
                    activity.setRequestedOrientation(requestedOrientation);
                    return;
                }

                if (!isBaseView) { //Alpha of Backdrop is made 0 if it is not the base View
                    setAlpha(backdropId, 0.0f);
                }

                // sets the closeButton Image
                if (!setCloseButtonImg(closeBtnId, null, true)) {
                    if (adsView != null) {
                        viewGroup.removeView(adsView);
                    }
                    activity.setRequestedOrientation(requestedOrientation);
                    return;
                }
                // sets the Main Image in MainView
                if ( !(setImage(mainImgId, nativeAd.getMainFilePath(), nativeAd))) {
                    if (adsView != null) {
                        viewGroup.removeView(adsView);
                    }
                    activity.setRequestedOrientation(requestedOrientation);
                    return;
                }

                // The impression and onShowSucceeded happen only once both the close button and
                // the main image are set.
                NewsFlash.reportNativeAdImpression(nativeAd.getUniqueId(), nativeAd.getPlacementName());
                JSONObject info = new JSONObject();
                try{
                    info.put("id",String.valueOf(nativeAd.getUniqueId()));
                } catch (Exception e) {
                    NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
                }
                delegate.onShowSucceeded("NETWORK_SHOW", info);
                setCloseButtonClick(closeBtnId, adViewId, isBaseView, requestedOrientation, nativeAd);
                // the action button is only clickable when the ad has a click url
                if ((nativeAd.getAdvertiserData().containsKey("click_url"))) {
                    setActionNativeAdClick(actionBtnId, adViewId, true, requestedOrientation, nativeAd);
                } else {
                    Button actionBtn;
                    actionBtn = (Button) activity.findViewById(actionBtnId);
                    actionBtn.setClickable(false);
                }
            } catch(Exception uncaughtException) {
                NewsFlash.log(Log.DEBUG, LOG_TAG,"Uncaught error: " + uncaughtException.getMessage());
            } // try catch
            }});
                    } // if nativeAd == null Else statement
            }
        }
}// fullscreenlayout
