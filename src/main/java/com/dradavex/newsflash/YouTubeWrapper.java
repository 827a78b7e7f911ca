/*
 * Opens the current NewsFlash ad's video URL with an ACTION_VIEW intent, so whichever app handles
 * that URI plays it, and reports the outcome to the NewsFlash delegate. The ad, the activity and
 * the delegate are all read from NewsFlash statics, so NewsFlash must have them set before
 * playVideo runs.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class YouTubeWrapper {
    private static final String LOG_TAG = "YouTubeWrapper";

    // plays the video of NewsFlash.currentAd and tells the delegate whether it was shown
    public void playVideo() {
        NativeAd nativeAd = NewsFlash.currentAd;
        Activity activity = NewsFlash.getActivity();
        NewsFlashDelegate delegate = NewsFlash.getDelegate();
        JSONObject info = new JSONObject();
        try {
            String videoUrl = nativeAd.getVideoUrl();
            // A missing or empty URL goes through the catch, so it ends in onShowFailed like any
            // other error.
            if (videoUrl == null || videoUrl.isEmpty()) {
                throw new Exception("NativeAd has no video");
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
            // The success payload carries the ad's unique id as a string; the failure payload
            // carries a reason instead.
            info.put("id", String.valueOf(nativeAd.getUniqueId()));
            delegate.onShowSucceeded("NETWORK_SHOW", info);
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, "playVideo: " + e.getMessage());
            try {
                info.put("reason", "showVideoForAd: " + e.getMessage());
            } catch (Exception e2) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in playVideo");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", info);
        }
    }
}
