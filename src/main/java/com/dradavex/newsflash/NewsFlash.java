package com.dradavex.newsflash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import com.dradavex.newsflash.layouts.FeatureView;
import com.dradavex.newsflash.layouts.FullScreenLayout;
import com.dradavex.newsflash.layouts.ListViewSelectFeature;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFlash {
    private static final String LOG_TAG = "NewsFlash";
    private static Activity activity = null;
    private static Context context = null;
    private static String baseURL = NewsFlashConstants.baseURL;
    private static String assetURL = NewsFlashConstants.assetURL;
    private static String reportingURL = NewsFlashConstants.reportingURL;

    private static int logLevel = 1;
    private static boolean busy = false; // there is an outstanding request
    private static String placement = ""; // the current placement being worked on
    private static String newsParams = ""; // these are the parameters tha are saved and passed on to the server
    private static HashMap<String, String> placementData = null; // these are the json responses keyed by placement id
    public static NewsFlashDelegate delegate = null;
    private static int itemsDownloaded = 0;
    private static int itemsToDownload = 0;
    private static int startDownloadIndex = 0;
    private static Drawable closeBtn = null; // close button graphic

    // download next
    private static Pair<String, String> nextUp = null;
    private static boolean isNewsFlashConfigured = false;
    public static NativeAd currentAd = null;

    /** NewsFlash Consent Stuff **/
    public static boolean hasDataConsent = false;
    public static SharedPreferences consentSettings = null;
    /** End NewsFlash Consent Stuff **/

    /** NewsFlash Placememt Loading Stuff **/
    private static class AsyncAdURLGetter extends AsyncTask<String, Void, JSONObject> {
        protected JSONObject doInBackground(String... input) {

            String deviceParams = "";

            if (!deviceParams.contains("androidID"))
                deviceParams = deviceParams.concat("androidID=" + DeviceDataGrabber.getAndroidID());
            // Check if Android Ad ID contains data
            if (!deviceParams.contains("androidAdID"))
                deviceParams = deviceParams.concat("&androidAdID=" + DeviceDataGrabber.getAndroidAdvertisingID());
            // Check if game version contains data
            if (!deviceParams.contains("gameVersion"))
                deviceParams = deviceParams.concat("&gameVersion=" + DeviceDataGrabber.getGameVersionName());
            // Check if version code contains data
            if (!deviceParams.contains("versionCode"))
                deviceParams = deviceParams.concat("&versionCode=" + DeviceDataGrabber.getGameVersionCode());
            // Check if osVersion contains data
            if (!deviceParams.contains("osVersion"))
                deviceParams = deviceParams.concat("&osVersion=" + DeviceDataGrabber.getOSVersion());
            // Check if device contains data
            if (!deviceParams.contains("device"))
                deviceParams = deviceParams.concat("&device=" + DeviceDataGrabber.getDevice());
            // Check if model contains data
            if (!deviceParams.contains("model"))
                deviceParams = deviceParams.concat("&model=" + DeviceDataGrabber.getModel());
            // Check if lang contains data
            if (!deviceParams.contains("lang"))
                deviceParams = deviceParams.concat("&lang=" + DeviceDataGrabber.getLanguage());
            // Check if userLocation contains data
            if (!deviceParams.contains("userLocation"))
                deviceParams = deviceParams.concat("&userLocation=" + DeviceDataGrabber.getUserLocation());

            log(3, LOG_TAG, "deviceParams: " + deviceParams);

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(baseURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                String params = input[1];
                // The parts are joined as given, so callers must pass placement and parameters
                // already URL-encoded. An empty newsParams leaves an empty "&&" pair.
                String parameters = "placement=" + placement + "&" + params + "&"+ newsParams + "&" + deviceParams;
                log(3, LOG_TAG, "parameters : " + parameters);
                byte[] body = parameters.getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count, so non-ASCII values
                // still match the body sent.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(body.length));

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(body);
                wr.flush();
                wr.close();
                String result = "";
                InputStream inputStream = urlConnection.getInputStream();

                BufferedReader bfReader = new BufferedReader(new InputStreamReader(inputStream));
                String temp = null;
                log(3, LOG_TAG, "Response: " + inputStream);
                int responseCode = urlConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // This runs on the background thread, so delegate callbacks from here and from
                    // jsonDataDownloaded do not arrive on the UI thread.
                    jsonDataFailed(placement, "status code " + responseCode + " returned");
                } else {
                    log(3, LOG_TAG, "Response: " + inputStream);
                    while ((temp = bfReader.readLine()) != null)
                        result = result.concat(temp + "\n");
                    inputStream.close();
                    bfReader.close();

                    log(4, LOG_TAG, "result: " + result);
                    // A response that is not a JSON array throws and is reported through
                    // jsonDataFailed by the catch below.
                    JSONArray jsonArray = new JSONArray(result);

                    if (jsonArray.length() == 0) {
                        log(1, LOG_TAG, "json data load failed");
                        jsonDataFailed(placement, "Response contained no data");
                    } else {
                        int adCount = jsonArray.length();
                        JSONObject jObject = jsonArray.getJSONObject(0);

                        // save the response under the placement for further processing
                        placementData.put(placement, result);
                        jsonDataDownloaded(placement);

                        Map<String,String> queryParams = splitQuery(params);

                        // The start and range are recomputed only when load_images is present.
                        // Otherwise startDownloadIndex and itemsToDownload keep the values left by
                        // an earlier request.
                        if (queryParams.containsKey("load_images")) {
                            String start = "";
                            if (queryParams.containsKey("start"))
                                start = queryParams.get("start");
                            String range = "";
                            if (queryParams.containsKey("range"))
                                range = queryParams.get("range");

                            // A non-numeric start or range makes parseInt throw. The catch below
                            // then reports jsonDataFailed, even though jsonDataDownloaded has
                            // already fired for this placement.
                            if(!start.isEmpty())
                                startDownloadIndex = Integer.parseInt(start);
                            if(!range.isEmpty())
                                itemsToDownload = Integer.parseInt(range);

                            if(start.isEmpty() || startDownloadIndex < 0){
                                startDownloadIndex = 0;
                            }

                            // Only a start past the array length is pulled back to the last index.
                            // A start equal to the length stays as it is, and queueNativeAd then
                            // sees an index past the end and finishes the placement at once.
                            if (startDownloadIndex > jsonArray.length())
                                startDownloadIndex = jsonArray.length() - 1;

                            // A negative or oversized range falls back to the whole array. The
                            // next check then trims it so that start plus range never passes
                            // adCount.
                            if(range.isEmpty() || itemsToDownload < 0 || itemsToDownload > adCount){
                                itemsToDownload = adCount;
                            }

                            // An empty range means "from start to the end". With 5 ads, start=2
                            // and no range gives 3 items. With start=2 and range=10, the range is
                            // first clamped to 5 and then cut to 5-2=3.
                            if (range.isEmpty() || startDownloadIndex + itemsToDownload> adCount) {
                                itemsToDownload = adCount - startDownloadIndex;
                            }

                            log(3, LOG_TAG, "starting download of item " + startDownloadIndex + " with range of " + itemsToDownload);
                        }
                        return jObject;
                    }
                }
            } catch (Exception e) {
                log(1, LOG_TAG, "Something happened when trying to get the ad URL: " + e);
                jsonDataFailed(placement, e.getMessage());
            } finally {
                // Disconnect runs on success and failure alike.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // A null result makes onPostExecute skip the image chain. Every failure path above has
            // already called jsonDataFailed, which clears busy and starts any queued request.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            log(3, LOG_TAG, "onPostExecute");
            try {
                if (result != null) {
                    // itemsDownloaded was reset to 0 by requestJsonData, so the chain starts at
                    // startDownloadIndex. This runs on the UI thread.
                    queueNativeAd(startDownloadIndex + itemsDownloaded);
                }
            } catch (Exception e) {
                log(1, LOG_TAG, "error in post execute: " + e);
                // busy is cleared before jsonDataFailed, which itself clears it again and then
                // runs checkNextRequest. The extra checkNextRequest here finds nothing left to
                // run.
                busy = false;
                jsonDataFailed(placement, e.getMessage());
                checkNextRequest();
            }
        }
    }
    /** End NewsFlash Placememt Loading Stuff **/


    /** Start NewsFlash Public Stuff **/
    public static void checkFirstRun() {

        try {
            // The install file is named after the package plus ".newsflash.install". The first-run
            // flag is stored under the bare package name and defaults to true.
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(activity.getApplicationContext().getPackageName() +  ".newsflash.install", Context.MODE_PRIVATE);
            boolean isFirstRun = prefs.getBoolean(activity.getApplicationContext().getPackageName(), true); // true is default

            log(3, LOG_TAG, "Is first Run? " + isFirstRun);

            if(isFirstRun == true)
            {
                // The first run stores a session count of 0 and the creation time. Each later run
                // adds one, so the third init reports news_sessions=2.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(activity.getApplicationContext().getPackageName(), false);
                editor.putInt(activity.getApplicationContext().getPackageName() +  ".newsflash.session.count", 0);
                editor.putLong(activity.getApplicationContext().getPackageName() +  ".newsflash.time.created", System.currentTimeMillis());
                editor.commit(); // Very important to save the preference
            }
            else
            {
                int count = prefs.getInt(activity.getApplicationContext().getPackageName() +  ".newsflash.session.count", 0); // 0 default
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(activity.getApplicationContext().getPackageName() +  ".newsflash.session.count", ++count);
                editor.commit(); // Very important to save the preference
            }

            long created = prefs.getLong(activity.getApplicationContext().getPackageName() +  ".newsflash.time.created", 0); // 0 is the default value.
            int count = prefs.getInt(activity.getApplicationContext().getPackageName() +  ".newsflash.session.count", 0); // 0 default

            // newsParams is sent with every placement request. init empties it before this runs,
            // so repeated init calls do not pile up duplicate pairs.
            if (newsParams.equals(""))
                newsParams = "news_created="+created+"&news_sessions="+count;
            else
                newsParams = newsParams + "&news_created="+created+"&news_sessions="+count;

        } catch (Exception e) {
            log(2, LOG_TAG, "Exception caught while checking first run. " + e.getMessage());
        }
    }

    // has the user given consent for data syncing
    private static boolean checkForDataConsent() {
        boolean ret = false;
        try {
            if (consentSettings == null) {
                // Consent is stored in a file named after the package plus "bbb.data.consent". It
                // defaults to false, so nothing loads until giveDataTrackingConsent(true) is
                // called.
                consentSettings = context.getSharedPreferences(context.getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
            }

            // The call also refreshes hasDataConsent as a side effect, which
            // giveDataTrackingConsent relies on.
            hasDataConsent = consentSettings.getBoolean(context.getPackageName(), false);
            log(5, LOG_TAG, "checkForDataConsent: " + hasDataConsent);

            ret = consentSettings.getBoolean(context.getPackageName(), false);
        } catch (Exception e) {
            // Without init, context is null and this lands here, which counts as no consent.
            log(1, LOG_TAG, "Error when checking data consent. Setting to false: " + e.toString());
        }

        return ret;
    }

    public static void checkNextRequest() {
        if (nextUp != null) {
            String tmpPlacement = nextUp.first;
            String tmpParams = nextUp.second;
            // nextUp is cleared before the call so that requestJsonData can queue the same request
            // again if something is still busy.
            nextUp = null;
            requestJsonData(tmpPlacement, tmpParams);
        }
    }

    /**
     * This function returns the current context the NewsFlash Object is anchored to.
     * @return Activity returns the current activity that NewsFlash is open on.
     */
    public static Activity getActivity() { return activity; }

    public static Drawable getCloseGraphic() { return closeBtn; }

    /**
     * returns the current placement that is being displayed for the user.
     *
     * @return String The placement string that is currently saved in NewsFlash. This is "" if no placement is stored.
     */
    public static String getCurrentPlacement() { return placement; }

    public static NewsFlashDelegate getDelegate() { return delegate; }

    /**
     * This function returns the icon filepath for the first advertisement that is in your placements ad list.
     * This method is used when displaying the ad in a list adapter.
     *
     * @param placement The placement name that you wish to retrieve your first advertisement's icon for.
     * @return String  This is the filepath string that points to where the native ad icon is located
     */
    public static String getFirstIcon(String placement) {

        try {
            // Any failure along the chain, such as an unknown placement or no ads, gives null.
            return NativeAdManager.getInstance().getNativeAdPlacement(placement).getNativeAd(0).getIconFilePath();
        } catch (Exception e) {
            log(1, LOG_TAG, "Error occurred when trying to get first ad icon: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the log level used in NewsFlash.
     *
     * @return int This returns the log level at which NewsFlash is currently logging.
     */
    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * returns the ad at index for the placement.
     *
     * @param placement The placement that the requested ad is stored in
     * @param index The index of the ad that you wish to retrieve
     * @return NativeAd An ad object holding information on the ad that was requested for the placement
     */
    public static NativeAd getNativeAd(String placement, int index) {
        log(3, LOG_TAG, "getNativeAd: " + placement);

        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (nativeAdPlacement == null) {
            return null;
        }

        return nativeAdPlacement.getNativeAd(index);
    }

    /**
     * Returns the first native ad that contains the adId
     *
     * @param placement The placement that the requested ad is stored in
     * @param adId The Id of the ad that you wish to retrieve
     * @return NativeAd An ad object holding information on the ad that was requested for the placement
     */
    public static NativeAd getNativeAdById(String placement, int adId) {
        log(3, LOG_TAG, "getNativeAd: " + placement);

        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        // A placement with no ads gives null without searching by id.
        if (nativeAdPlacement == null || nativeAdPlacement.getNativeAds().size() == 0) {
            return null;
        }

        return nativeAdPlacement.getAdById(adId);
    }

    /**
     * @deprecated Please see {@link NativeAd}
     *
     * returns the icon image data for the ad requested at index and placement
     *
     * @param placement The placement that the requested ad is stored in
     * @param index The index of the ad that you wish to retrieve
     * @return returns the ad's icon image data as a byte array
     */
    @Deprecated
    public static byte[] getNativeIconImgData(String placement, int index) {
        log(3, LOG_TAG, "getNativeIconImgData: " + placement + " for index: " + index);

        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (nativeAdPlacement != null) {
            return nativeAdPlacement.getIconImgData(index);
        }

        return null;
    }

    /**
     * @deprecated Please see {@link NativeAd}
     *
     * returns the main image data for the ad requested at index and placement
     *
     * @param placement The placement that the requested ad is stored in
     * @param index The index of the ad that you wish to retrieve
     * @return returns the ad's main image data as a byte array
     */
    @Deprecated
    public static byte[] getNativeMainImgData(String placement, int index) {
        log(3, LOG_TAG, "getNativeMainImgData: " + placement + " for index: " + index);

        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (nativeAdPlacement != null) {
            return nativeAdPlacement.getMainImgData(index);
        }

        return null;
    }

    /**
     * This function returns the json representation of the passed in placement. This json includes all the ad
     * data for each of the ads that are saved into the placement.
     *
     * @param placement The placement that needs converted to json data.
     * @return String This return the json representation of the use placement and its stored ad data.
     */
    public static String getNativePlacementJson(String placement) {
        log(3, LOG_TAG, "getNativePlacementJson: " + placement);

        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (nativeAdPlacement != null) {
            return nativeAdPlacement.getJsonRepresentation();
        }

        return "";
    }

    public static int getNumSessions() {
        int sessions = 0;

        try {
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(activity.getApplicationContext().getPackageName() +  ".newsflash.install", Context.MODE_PRIVATE);
            sessions = prefs.getInt(activity.getApplicationContext().getPackageName() +  ".newsflash.session.count", 0); // 0 default
        } catch (Exception e) {
            log(2, LOG_TAG, "Exception caught while trying to get sessions count. " + e.getMessage());
        }
        return sessions;
    }

    public static void getResolution() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Sizes are in pixels and are appended to newsParams as screen_x and screen_y.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screen_y = metrics.heightPixels;
            int screen_x = metrics.widthPixels;

            log(3, LOG_TAG, "Screen Dimensions: screen_x: " + screen_x + " screen_y: " + screen_y);

            if (newsParams.equals(""))
                newsParams = "screen_x=" + screen_x + "&screen_y=" + screen_y;
            else
                newsParams = newsParams + "&screen_x=" + screen_x + "&screen_y=" + screen_y;

        } catch (Exception e) {
            log(2, LOG_TAG, "Exception caught while trying to get Resolution. " + e.getMessage());
        }
    }

    /**
     * This is the function that allows a developer to pass in their users data consent data.
     * If the developer has allowed for the user to opt-in or out for data gathering and tracking then
     * they can pass in whether the user gave consent. The choice is saved, and all native ads are
     * cleared when consent is withdrawn.
     */
    public static void giveDataTrackingConsent(boolean userHasGivenConsent) {

        try {
            // The stored value is read first so the comparison below uses the persisted choice. A
            // write happens only when the choice changes.
            checkForDataConsent();
            log(5, LOG_TAG, "giveDataTrackingConsent: " + userHasGivenConsent + " and current: " + hasDataConsent);

            if (userHasGivenConsent != hasDataConsent) {
                if (consentSettings == null) {
                    consentSettings = context.getSharedPreferences(context.getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
                }

                SharedPreferences.Editor editor = consentSettings.edit();
                editor.putBoolean(context.getPackageName(), userHasGivenConsent);
                editor.commit();

                hasDataConsent = userHasGivenConsent;
                if (!hasDataConsent) {
                    NativeAdManager.getInstance().clearAllNativeAds();
                }
            }
        } catch (Exception e) {
            log(1, LOG_TAG, "Error when changing data consent. Setting to false: " + e.toString());
            // Any failure is treated as withdrawn consent, and cached ads are cleared just as on
            // an explicit opt-out.
            hasDataConsent = false;
            NativeAdManager.getInstance().clearAllNativeAds();
        }
    }

    /**
     * This is the main delegate handler. This is used when the delegate is triggered when and advertisement
     * is clicked.
     *
     * @param intentUrl This is the intent string that is passed into the delegate for processing.
     */
    public static void handleIntent(String intentUrl) {
        log(3, LOG_TAG, "handleIntent " + intentUrl);
        // A click URL that goes through the delegate also ends the busy state.
        busy = false;

        if (delegate != null)
            delegate.onHandleIntent(intentUrl);
    }

    /**
     * When the graphics for all the data objects in the placement have all been download this function will be called.
     * This notifies the delegate, marks the placement as loaded and starts the next queued request.
     *
     * @param placement The placement that we are processing data images for.
     */
    public static void imageDataDownloadComplete(String placement) {
        log(3, LOG_TAG, "imageDataDownloadComplete for " + placement);

        if (delegate != null)
            delegate.onImageDataDownloadComplete(placement);

        // set the native ad placement to loaded
        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (nativeAdPlacement != null) {
            nativeAdPlacement.setLoaded(true);
        }
        // busy must be cleared before checkNextRequest, or the queued request would just be queued
        // again.
        busy = false;
        checkNextRequest();

    }

    /**
     * When ad images download this function is called. This increments the download count and the range
     * to download range count for the particular placement. When the count has been matched to the range
     * the processing is done for the ad and the range pointer is updated and incremented.
     *
     * After the range has been updated the queueNativeAd is called to continue downloading the ad data.
     *
     * @param placement The placement that we are processing ad images for.
     */
    public static void imageDataDownloaded(String placement) {
        // The index is taken before the counter moves. With start=2 and no items done yet, ad 2 is
        // reported and ad 3 is queued next.
        int adIndex = startDownloadIndex + itemsDownloaded;
        itemsDownloaded++;

        if (delegate != null)
            delegate.onImageDataDownloaded(placement, adIndex);

        log(3, LOG_TAG, "imageDataDownloaded for " + placement + ":  (" + itemsDownloaded + " of " + itemsToDownload + ")");

        // The chain ends when the counter reaches the computed range. It also ends in
        // queueNativeAd once the index runs past the array.
        if (itemsDownloaded >= itemsToDownload) {
            imageDataDownloadComplete(placement);
        } else {
            adIndex++;
            queueNativeAd(adIndex);
        }
    }

    /**
     * If an ad for the placement has failed to download this function is called and the ad will be marked as
     * failed and an error message will be displayed.
     *
     * After the range has been updated the queueNativeAd is called to continue downloading the ad data,
     * or if the download count has been reached the image download is complete function will be called.
     *
     * @param placement The placement that we are processing ad images for.
     * @param errorMessage The error message as to why the ad has failed to process and download.
     */
    public static void imageDataFailed(String placement, String errorMessage) {
        // A failed item still counts toward the range, so one bad ad does not stall the chain; the
        // next index is queued as for a success.
        int adIndex = startDownloadIndex + itemsDownloaded;
        itemsDownloaded++;

        if (delegate != null)
            delegate.onImageDataFailed(placement, adIndex, errorMessage);

        log(2, LOG_TAG, "imageDataFailed for " + placement + ":  (" + itemsDownloaded + " of " + itemsToDownload + ")");
        if (itemsDownloaded >= itemsToDownload) {
            imageDataDownloadComplete(placement);
        } else {
            adIndex++;
            queueNativeAd(adIndex);
        }
    }

    /**
     * You Must initilaize the NewsFlash object. If not the object will not be properly intialized.
     *
     * This function is the first function that should be called to when setting up the NewsFlash object
     * for general functionality.
     *
     * @param activity The application activity that is related and connected to the current context.
     */
    public static void init(Activity activity) {
        Log.d(LOG_TAG, "NewsFlash Library init");

        closeBtn = null;
        NewsFlash.activity = activity;

        context = NewsFlash.activity.getApplicationContext();

        // newsParams is emptied before checkFirstRun and getResolution, because both append to it.
        newsParams = "";

        checkFirstRun();
        getResolution();

        NativeAdManager.getInstance().setContext(context);

        // Stored responses and download counters from before are dropped. The stored activity and
        // consent stay in place.
        placementData = null;
        busy = false;
        placement = "";

        // init drops any delegate, so setDelegate must be called after init.
        delegate = null;
        itemsDownloaded = 0;
        itemsToDownload = 0;
        startDownloadIndex = 0;

        isNewsFlashConfigured = true;
    }

    public static boolean isConfigured() {
        return isNewsFlashConfigured;
    }

    /**
     * This function checked to see if a placment has been loaded yet and the load has been completed
     *
     * @param placement this is the placement that we are inquiring on.
     *
     * @return boolean Returns a boolean true or false. True, the placement has been loaded and and ad
     * has been returned, wheras false represents that the function hasn't loaded yet or still waiting on the server.
     */
    public static boolean isPlacementLoaded(String placement) {
        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);

        if (nativeAdPlacement != null) {
            return nativeAdPlacement.isLoaded();
        }

        return false;
    }

    /**
     * This function is called when the json data, or the placement, has been correctly downloaded and processed from the server.
     * This will call the placement data delegate function to handle data after all the data has been downloaded and retrieved from the server.
     *
     * @param placement The placement that we are completing json downloaded for.
     */
    public static void jsonDataDownloaded(String placement) {
        log(3, LOG_TAG, "jsonDataDownloaded for " + placement);

        if (delegate != null)
            delegate.onJsonDataDownloaded(placement);
    }

    /**
     * This function is called when the json data, or the placement, has failed to download from the server.
     * This will call the placement data delegate function to handle failed data after all the data has been downloaded and retrieved from the server.
     *
     * @param placement The placement that we are processing failed json data downloading for.
     * @param errorMessage The error message that will be displayed as to why the ad and placement has failed to download.
     */
    public static void jsonDataFailed(String placement, String errorMessage) {
        log(1, LOG_TAG, "jsonDataFailed for " + placement + " with error: " + errorMessage);

        if (delegate != null)
            delegate.onJsonDataFailed(placement, errorMessage);

        // mark the placement as not loaded
        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (nativeAdPlacement != null) {
            nativeAdPlacement.setLoaded(false);
        }

        // Clearing busy here lets a failed request hand over to the waiting one instead of
        // blocking all later requests.
        busy = false;
        checkNextRequest();
    }

    /** convert everything to map from JSONObject **/
    public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * This log function allows the developer to send and print out logs for testing and debugging when
     * using the NewsFlash SDK.
     *
     * @param level The log level to be displayed at. Refer to the logLevel variable for details on how many levels there are.
     * @param tag The tag for the NewsFlash logs, for filtering in the logcat console. For general NewsFlash functionality this is the {@link #LOG_TAG}
     * @param message The log message to be displayed.
     */
    public static void log(int level, String tag, String message)
    {
        // A message is printed only when its level is at or below logLevel. With logLevel 3,
        // errors, warnings and debug appear but verbose does not, and levels below 1 never print.
        if (level == 1 && logLevel >= level) {
            Log.e(tag, message);
        } else if (level == 2 && logLevel >= level) {
            Log.w(tag, message);
        } else if (level == 3 && logLevel >= level) {
            Log.d(tag, message);
        } else if (level >= 4 && logLevel >= level) {
            Log.v(tag, message);
        }
    }

    private static void queueNativeAd(int adIndex) {
        log(3, LOG_TAG, "queueNativeAd for " + placement + " and index: " + adIndex);

        try {
            busy = true;

            // The saved response is re-parsed on every step. Any exception here, including a
            // missing title or body, goes to imageDataFailed, which counts the item and moves on.
            JSONArray jsonArray = new JSONArray(placementData.get(placement));
            JSONObject jObject;
            if (adIndex >= jsonArray.length()) {
                imageDataDownloadComplete(placement);
            } else {
                // do the image download
                jObject = jsonArray.getJSONObject(adIndex);

                String title = "";
                String body = "";
                String image_url = "";
                String icon_url = "";
                String callToAction = "";
                String videoUrl = "";
                String extraData = "";
                // A checksum of "0" stands for an absent value, both when the key is missing and
                // when getString gives null.
                String image_checksum = "0";
                String icon_checksum = "0";
                HashMap<String, Object> advertiserData = new HashMap<String, Object>();

                if (jObject.has("advertiser_data")) {
                    JSONObject advtData = jObject.getJSONObject("advertiser_data");
                    // The whole advertiser_data object is kept as a map. reportNativeAdClick and
                    // reportNativeAdImpression later read report_params and click_url from it.
                    advertiserData = jsonToMap(advtData);
                    if (advtData.has("extra_data")) {
                        extraData = advtData.getString("extra_data");
                    }
                    if (advtData.has("video")) {
                        JSONObject videoData = advtData.getJSONObject("video");
                        if (videoData.has("url")) {
                            videoUrl = videoData.getString("url");
                        }
                    }
                    if (advtData.has("call_to_action")) {
                        callToAction = advtData.getString("call_to_action");
                    }

                    if (advtData.has("image_checksum")) {
                        image_checksum = advtData.getString("image_checksum");
                        if (image_checksum == null) {
                            image_checksum = "0";
                        }
                    }
                    if (advtData.has("icon_checksum")) {
                        icon_checksum = advtData.getString("icon_checksum");
                        if (icon_checksum == null) {
                            icon_checksum = "0";
                        }
                    }
                }

                title = jObject.getString("title");
                body = jObject.getString("body");
                // Image and icon paths are relative to assetURL. An empty or absent path leaves
                // the URL as "" rather than a bare assetURL.
                if (jObject.has("image_url") && !jObject.getString("image_url").contentEquals("")) {
                    image_url = assetURL + jObject.getString("image_url");
                }
                if (jObject.has("icon_url") && !jObject.getString("icon_url").contentEquals("")) {
                    icon_url = assetURL + jObject.getString("icon_url");
                }

                NativeAdManager.getInstance().createNativeAd(placement, title, body, image_url, icon_url, callToAction, advertiserData, videoUrl, extraData, image_checksum, icon_checksum);
            }

        } catch (Exception e) {
            log(1, LOG_TAG, "queueNativeAd: " + e.getMessage());
            imageDataFailed(placement, e.getMessage());
        }
    }

    /**
     * This function allows the developer to report when a native ad is clicked in the app. This will report it in the back end
     * to validate the process and create statistics for the ads components.
     *
     * This function is OPTIONAL to implement, but recommended as it can help you with data and statistics from your integration.
     *
     * @param adId the id of the advertisement that has been called
     * @param placement The placement name that is being used when the launching the ad.
     */
    public static void reportNativeAdClick(int adId, String placement) {
        log(3, LOG_TAG, "reportNativeAdClick for " + placement + " with id: " + adId);

        NativeAd ad = NativeAdManager.getInstance().getNativeAd(adId, placement);

        if (ad != null) {
            if (ad.getAdvertiserData().containsKey("report_params")) {
                try {
                    String params = (String) ad.getAdvertiserData().get("report_params");
                    // report_params is a bare query string. Prefixing the reporting URL and "?"
                    // lets splitQuery(URL) pull it out and decode it.
                    URL url = new URL(reportingURL + "?" + params);

                    Map<String,String> query_pairs = splitQuery(url);

                    HashMap<String, Object> paramsJson = new HashMap<String, Object>();
                    Iterator<Map.Entry<String, String>> it = query_pairs.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> item = it.next();
                        paramsJson.put(item.getKey(), item.getValue());
                    }
                    // "action" is set after the copied pairs, so it overrides any action key in
                    // report_params.
                    paramsJson.put("action", "click");

                    new NativeAdManager.SendPostRequest(reportingURL).execute(paramsJson);
                } catch (Exception e) {
                    log(1, LOG_TAG, "reportNativeAdClick: " + e.getMessage());
                }
            }

            if (ad.getAdvertiserData().containsKey("click_url")) {
                String intentUrl = String.valueOf(ad.getAdvertiserData().get("click_url"));
                // Click URLs starting with "bbb" go to the delegate. Any other URL is opened with
                // ACTION_VIEW after the click report has been sent.
                if (intentUrl.startsWith("bbb")) {
                    handleIntent(intentUrl);
                } else {
                    try {
                        Uri webpage = Uri.parse(intentUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        if (activity != null) {
                            activity.startActivity(intent);
                        } else {
                            log(1, LOG_TAG, "reportNativeClick failed. Activty is null");
                        }
                    } catch(ActivityNotFoundException e2) {
                        log(1, LOG_TAG, "Unable to call native ad intent: " + e2.getMessage());
                    }
                }
            }

        }

    }

    public static void reportNativeAdImpression(int adId, String placement) {
        log(3, LOG_TAG, "reportNativeAdImpression for " + placement + " with id: " + adId);

        NativeAd ad = NativeAdManager.getInstance().getNativeAd(adId, placement);

        if (ad != null) {
            if (ad.getAdvertiserData().containsKey("report_params")) {
                try {
                    String params = (String) ad.getAdvertiserData().get("report_params");
                    URL url = new URL(reportingURL + "?" + params);

                    Map<String,String> query_pairs = splitQuery(url);

                    HashMap<String, Object> paramsJson = new HashMap<String, Object>();
                    Iterator<Map.Entry<String, String>> it = query_pairs.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> item = it.next();
                        paramsJson.put(item.getKey(), item.getValue());
                    }
                    paramsJson.put("action", "impression");
                    new NativeAdManager.SendPostRequest(reportingURL).execute(paramsJson);
                } catch (Exception e) {
                    log(1, LOG_TAG, "reportNativeAdImpression: " + e.getMessage());
                }
            }
        }
    }

    /**
     * This function allows the developer to create and handle native advertisement data from us; the game developers.
     * This creates a dataset that will store the advertisement data until it is time to call it up in the app.
     *
     * You have to call requestJsonData first to create a dataset and then showFeature below to have the ad show in your app.
     *
     * @param placement The placement and the dataset that is downloaded from your native server.
     * @param parameters Query parameters that are sent along with the request to the server.
     */
    public static void requestJsonData(String placement, String parameters) {
        log(3, LOG_TAG, "requestJsonData for placement: " + placement);

        // Consent is checked before the configured and busy checks. A request without consent
        // fails at once instead of being queued.
        if (!checkForDataConsent()) {
            jsonDataFailed(placement, "NewsFlash does not have data consent");
            return;
        }

        if (isNewsFlashConfigured == false) {
            jsonDataFailed(placement, "NewsFlash not configured");
            return;
        }

        // Only one request can wait. A newer request made while busy replaces the waiting one, and
        // the replaced one gets no callback.
        if (busy == true) {
            log(2, LOG_TAG, "NewsFlash busy, adding request to up next");
            if (nextUp != null) {
                log(1, LOG_TAG, "Waring: dropping nextUp request: " + nextUp.first + " for request: " + placement);
            }
            nextUp = new Pair<String,String>(placement, parameters);
            return;
        }

        // The empty-placement check comes after the busy check, so an empty placement can be
        // queued and fail only when its turn comes.
        if (placement.compareTo("") == 0) {
            jsonDataFailed(placement, "Placement string is empty");
            return;
        }

        busy = true;
        NewsFlash.placement = placement;
        itemsDownloaded = 0;

        if (placementData == null)
            placementData = new HashMap<String, String>();

        try {
            // check the clear_cache and clear_all parameters
            boolean doClear = false;
            boolean doClearAll = false;

            Map<String,String> params = splitQuery(parameters);

            if (params.containsKey("clear_cache")) {
                // Only the exact value "true" triggers clearing. Clearing happens before the
                // lookup below, so that lookup sees the state after clearing.
                doClear = params.get("clear_cache").contentEquals("true");
            }

            if (params.containsKey("clear_all")) {
                doClearAll =  params.get("clear_all").contentEquals("true");
            }

            if (doClear)
                NativeAdManager.getInstance().clearNativeAdCache(placement);

            if (doClearAll)
                NativeAdManager.getInstance().clearAllNativeAds();

        } catch (Exception e) {
            log(1, LOG_TAG, "error in requestJsonData: " + e.getMessage());
        }

        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        // A placement that already exists skips the network. imageDataDownloadComplete then marks
        // it loaded, clears busy and starts the next queued request.
        if (nativeAdPlacement == null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The task is started from the UI thread. doInBackground reads the static
                        // placement set above rather than its first argument.
                        new AsyncAdURLGetter().execute(NewsFlash.placement, parameters);
                    }
                });
            } else {
                log(1, LOG_TAG, "Error: Activity is null, make sure you properly initialized NewsFlash");
                jsonDataFailed(placement, "null activity");
            }

        } else {
            imageDataDownloadComplete(placement);
        }
    }

    /**
     * Android only used to refresh the app thread after returning from a NewsFlash Native Card that was shown.
     *
     * If you experience issues with connecting back into your game view thread after a native card is clicked and exited
     * then you may want to implement a resetActivity() after an exit/dismiss occurs.
     *
     * @param activity The activity to anchor NewsFlash to.
     * @param override Replace the stored activity even if one is already set.
     */
    public static void resetActivity(Activity activity, boolean override) {
        // The stored activity is replaced only when none is set or when override is true. context
        // always follows the stored activity.
        if (NewsFlash.activity == null || override == true) {
                NewsFlash.activity = activity;
                context = NewsFlash.activity.getApplicationContext();
        }
    }

    /**
     * This function call allows the developer to set a Asset URL if it is not using the default asset url for the Native Ad
     * servers. If the developer has their own server that the assets are saved on, such as locale stage assets then they may
     * configure their internal server link to point to.
     *
     * @param url Set the asset base URL to point to your internal or alternative static asset server.
     */
    public static void setAssetURL(String url) {
        assetURL = url;
    }

    /**
     * This function call allows the developer to set a Base URL if it is not using the default base url for the Native Ad
     * servers. If the developer has their own server that the data is acquired from, such as locale stage assets then they may
     * configure their internal server link to point to.
     *
     * @param url Set the base URL to point to your internal or alternative data server.
     */
    public static void setBaseURL(String url) {
        baseURL = url;
    }

    /**
     * Allows the developer to set the graphic of the close button.
     *
     * @param drawable the drawable that holds the image for the close button that is used when showing the Card Layout.
     */
    public static void setCloseGraphic(Drawable drawable) {
        if (drawable == null) {
            log(2, LOG_TAG, "Warning: Setting NewsFlash Closing Graphic to null");
        }
        closeBtn = drawable;
    }

    /**
     * Sets the NewsFlashDelegate to the applications logic for returning information to the game.
     *
     * @param inDelegate the delegate that receives NewsFlash callbacks
     */
    public static void setDelegate(NewsFlashDelegate inDelegate) {
        NewsFlash.delegate = inDelegate;
    }

    /**
     * Sets the NewsFlash log level. Messages at and under this level are logged:
     *
     * 1 = error,
     * 2 = warning,
     * 3 = debug,
     * 4 and above = verbose.
     *
     * By default the Log Level is set to 1.
     *
     * @param level the new NewsFlash log level
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * This is the main call to show a native ad as a feature view in the app.
     *
     * @param nativeAd the native ad that you wish to show has a card
     */
    public static void showFeature(NativeAd nativeAd) {
        log(3, LOG_TAG, "showFeature for " + placement);
        new FeatureView(activity, placement, delegate, true).show(nativeAd);
    }

    /**
     * This is the feature view for the newsFlash ad. This created using the default listview feature activity
     * found in NewsFlash.
     *
     * @param placementName this is the placement that the user wishes to show the list adapter with. This needs to
     * be loaded with ads first.
     */
    public static void showNativeAdList(String placementName) {
        log(3, LOG_TAG, "showNativeAdList for " + placementName);

        ListViewSelectFeature feature = new ListViewSelectFeature(activity, placementName, delegate, true);
        feature.show(null);
    }

    /**
     * This function shows a particular NativeAd instance as a full screen card when triggered.
     *
     * @param nativeAd this is the native ad that you wish to show has a card
     */
    public static void showNativeCardForAd(NativeAd nativeAd) {
        log(3, LOG_TAG, "showNativeCardForAd for " + placement);

        new FullScreenLayout(activity, placement, delegate, true).show(nativeAd);
    }

    public static void showVideoForAd(NativeAd nativeAd) {
        // Every other failure is reported through delegate.onShowFailed, so without a delegate the
        // call only logs.
        if (delegate == null) {
            log(1, LOG_TAG, "Error in showVideoForAd. Delegate not set");
            return;
        }

        if (isNewsFlashConfigured == false) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("reason", "showVideoForAd: NewsFlash is not configured");
            } catch(Exception e) {
                log(1, LOG_TAG, "Error adding showFailed reason in showVideoForAd. delegate not set");
            }

            log(1,LOG_TAG, "Error: showVideoForAd: NewsFlash is not configured");
            delegate.onShowFailed("NETWORK_NOT_READY", extra);
            return;
        }

        if (nativeAd == null) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("reason", "showVideoAd Call NativeAd was null");
            } catch(Exception e) {
                log(1, LOG_TAG, "Error adding showFailed reason in showVideoForAd. No native Ads Found");
            }

            delegate.onShowFailed("NETWORK_SHOW_FAILED", extra);
            return;
        }

        log(3, LOG_TAG, "showVideoAd: " + nativeAd.getPlacementName());

        // currentAd is assigned before the UI task is posted, so it is already set when the player
        // starts.
        NewsFlash.currentAd = nativeAd;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    YouTubeWrapper youtubeWrapper = new YouTubeWrapper();
                    youtubeWrapper.playVideo();

                }
            });
        } else {
            JSONObject extra = new JSONObject();
            try {
                extra.put("reason", "showVideoForAd: NewsFlash activity is null");
            } catch(Exception e) {
                log(1, LOG_TAG, "Error adding showFailed reason in showVideoForAd. Activity is null");
            }

            log(1,LOG_TAG, "Error: showVideoForAd: NewsFlash is not configured");
            delegate.onShowFailed("NETWORK_SHOW_FAILED", extra);
            return;
        }
    }
    /** End NewsFlash Public Stuff **/


    /** Utility Functions **/
    public static Map<String, String> splitQuery(String queryString) throws UnsupportedEncodingException {
        // LinkedHashMap keeps first-seen key order. A repeated key keeps its first position but
        // takes the last value: "a=1&b&a=2" gives {a=2, b=""}.
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();

        // A null query gives an empty map rather than an exception.
        if (queryString != null) {
            String[] pairs = queryString.split("&");

            for (String pair : pairs) {
                // Empty pieces from "&&" or a leading "&" are skipped.
                if (pair.isEmpty())
                    continue;
                int idx = pair.indexOf("=");
                // a key without "=" is kept with an empty value
                if (idx < 0) {
                    query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                    continue;
                }
                // Only the first "=" splits, so "k=x=y" gives k mapped to "x=y". Keys and values
                // are URL-decoded as UTF-8.
                query_pairs.put(
                        URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
                );
            }
        }

        return query_pairs;
    }

    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        if (url != null) {
            String queryString = url.getQuery();
            return splitQuery(queryString);
        }

        return new LinkedHashMap<String, String>();
    }

    /**
     * Nested arrays and objects are converted recursively. JSONObject.NULL entries are kept as
     * they are, not turned into Java null.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

}
