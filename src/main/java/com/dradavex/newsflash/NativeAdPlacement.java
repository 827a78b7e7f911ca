/*
 * Holds the native ads published under one placement name, refuses null or repeated ads, gives
 * index-checked access to each ad and its image bytes, and renders the list as JSON.
 */
package com.dradavex.newsflash;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdPlacement {
    private static final String LOG_TAG = "NativeAdPlacement";

    public String placementName;
    private ArrayList<NativeAd> nativeAds;
    /**
     * Every successful addNativeAd resets this to false; only setLoaded sets it to true.
     */
    private boolean isLoaded;

    public NativeAdPlacement(String placementName) {
        this.placementName = placementName;
        this.nativeAds = new ArrayList<>();
        isLoaded = false;
    }

    /**
     * Repeats are found with the list's contains, so by NativeAd equality. A refused ad returns
     * false, which NativeAdManager reports as a failure.
     */
    public boolean addNativeAd(NativeAd nativeAd) {
        NewsFlash.log(3, LOG_TAG, "addNativeAd");
        if (nativeAd == null) {
            NewsFlash.log(1, LOG_TAG, "ad is null");
            return false;
        }
        if (nativeAds.contains(nativeAd)) {
            NewsFlash.log(1, LOG_TAG, "ad is already in placement");
            return false;
        } else {
            isLoaded = false;
            nativeAds.add(nativeAd);
        }
        return true;
    }

    public NativeAd getAdById(int uniqueId) {
        for (NativeAd ad : nativeAds) {
            if (ad.getUniqueId() == uniqueId) {
                return ad;
            }
        }
        return null;
    }

    /**
     * A negative index or one past the end gives null instead of throwing; the two image getters
     * below follow the same rule.
     */
    public NativeAd getNativeAd(int index) {
        return index >= 0 && nativeAds.size() > index ? nativeAds.get(index) : null;
    }

    public byte[] getMainImgData(int index) {
        return index >= 0 && nativeAds.size() > index ? nativeAds.get(index).getMainImgData() : null;
    }

    public byte[] getIconImgData(int index) {
        return index >= 0 && nativeAds.size() > index ? nativeAds.get(index).getIconImgData() : null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns the live list, so changes the caller makes affect this placement.
     */
    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    /**
     * Builds an object with ad_list, one entry per ad taken from its toDictionary map, and
     * placement_name; returns an empty string if building the JSON fails.
     */
    public String getJsonRepresentation() {
        JSONArray adList = new JSONArray();
        JSONObject jsonRoot = new JSONObject();
        String output = "";
        try {
            NewsFlash.log(3, LOG_TAG, "nativeAds.size = " + nativeAds.size());
            for (int i = 0; i < nativeAds.size(); i++) {
                JSONObject ad = new JSONObject(nativeAds.get(i).toDictionary());
                adList.put(ad);
            }
            jsonRoot.put("ad_list", adList);
            jsonRoot.put("placement_name", placementName);
            output = jsonRoot.toString();
        } catch (JSONException e) {
            NewsFlash.log(1, LOG_TAG, "error converting ad placement to json");
            e.printStackTrace();
        }
        return output;
    }
}
