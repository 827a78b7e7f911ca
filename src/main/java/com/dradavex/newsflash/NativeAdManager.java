/*
 * Keeps one shared store of native ads grouped by placement name, and gets each ad's main and icon
 * images before the ad is published. createNativeAd first looks for the images in an internal
 * NewsFlash folder. If every image with a URL is already there, the ad goes straight into its
 * placement; otherwise the missing images are queued with the Android DownloadManager and each
 * download id is mapped to the ad. onDownloadComplete reads the finished file and passes it to
 * loadImageSucceed or loadImageFailed; loadImageSucceed caches the file internally and adds the ad
 * once all its images have data. setContext must run before any download is queued, and
 * SendPostRequest posts form-encoded parameters on a background thread.
 */
package com.dradavex.newsflash;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

public class NativeAdManager {
    private static final String LOG_TAG = "NativeAdManager";

    /**
     * Created lazily by getInstance; because the constructor is private, all callers share this
     * one instance and its two maps.
     */
    private static NativeAdManager instance = null;

    /**
     * Published ads, keyed by placement name; a placement is only stored here once it has accepted
     * an ad whose images are all present.
     */
    private HashMap<String, NativeAdPlacement> placementDictionary;
    /**
     * Maps a DownloadManager id to the ad waiting for that file; an ad with both images pending is
     * stored under two ids, and onDownloadComplete drops each entry.
     */
    private HashMap<Long, NativeAd> downloadMap;
    /**
     * Null until setContext runs; while it is null, enqueue and onDownloadComplete report failure
     * instead of downloading.
     */
    private DownloadManager dm;

    private NativeAdManager() {
        placementDictionary = new HashMap<>();
        downloadMap = new HashMap<>();
    }

    /**
     * synchronized so that two threads calling this for the first time at once cannot create two
     * managers.
     */
    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Only the DownloadManager service is taken from the context; the context itself is not kept.
     */
    public void setContext(Context context) {
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only or removed media count as unavailable.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the app's internal files folder, not external storage. mkdir returns false when the
     * folder already exists, so success is decided by the exists check, not by mkdir's result;
     * null means the folder could not be made.
     */
    private File createDirectoryStructure() {

        File mediaStorageDir = new File(NewsFlash.getActivity().getApplicationContext().getFilesDir(),"NewsFlash");
        if (mediaStorageDir != null) {
            mediaStorageDir.mkdir();
        }

        if (mediaStorageDir == null || !mediaStorageDir.exists()){
            NewsFlash.log(1, LOG_TAG, "Could not create directory NewsFlash in internal storage");
            return null;
        }

        return mediaStorageDir;
    }

    /**
     * Returns the file only if its canonical path lies inside dir, so names using .. or links that
     * lead out are refused. With dir .../files/NewsFlash, the name ../prefs.xml resolves to
     * .../files/prefs.xml, which does not start with .../files/NewsFlash/, so null is returned. An
     * empty name resolves to dir itself and is refused the same way, and a null name, such as the
     * last segment of a URL with no path, also gives null.
     */
    private static File resolveInDirectory(File dir, String name) {
        if (name == null) {
            return null;
        }
        try {
            File file = new File(dir, name);
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            NewsFlash.log(1, LOG_TAG, "resolveInDirectory: " + e.getMessage());
        }
        return null;
    }

    /**
     * A URL counts as local when its scheme contains file, which matches the file:/ form that
     * createNativeAd builds for cached images; an empty string is not local.
     */
    private static boolean isLocalUrl(String url) {
        if (url.contentEquals("")) {
            return false;
        }
        return Uri.parse(url).getScheme().contains("file");
    }

    /**
     * Sizes the buffer from the file length and reads once. On any exception an empty array is
     * returned, not null, so callers still see that image's data as set.
     */
    private byte[] readImageFromStorage(File file) {
        byte[] bytes;
        try {
            bytes = new byte[(int) file.length()];
            //convert file into array of bytes
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(bytes, 0, bytes.length);
            bis.close();
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, "readImageFromStorage: " + e.getMessage());
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Masking with 0xFF turns the signed byte into 0 to 255, and single digits get a leading zero,
     * so each byte gives two characters: -1 becomes ff and 10 becomes 0a.
     */
    private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String s = Integer.toHexString(data[i] & 0xFF);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Writes the bytes under fileName in the internal NewsFlash folder, where createNativeAd looks
     * for cached images, and returns the written path. Returns an empty string when the folder is
     * missing, when resolveInDirectory refuses the name, or when writing fails.
     */
    private String writeImageToStorage(byte[] bitmapData, String fileName, String adPlacementName) {
        String path = "";
        try {
            File mediaStorageDir = createDirectoryStructure();
            if (mediaStorageDir != null) {
                File mediaFile = resolveInDirectory(mediaStorageDir, fileName);
                if (mediaFile == null) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                FileOutputStream fos = new FileOutputStream(mediaFile);
                fos.write(bitmapData);
                fos.close();
                NewsFlash.log(3, LOG_TAG, "Wrote " + bitmapData.length + " bytes into " + mediaFile.getPath());
                path = mediaFile.getPath();
            }
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, LOG_TAG + ": " + e.getMessage());
        }
        return path;
    }

    /**
     * Queues a hidden DownloadManager request for each image that has a URL but no data yet, so an
     * ad whose main image came from the cache only downloads its icon.
     */
    private void enqueue(NativeAd nativeAd) {
        if (dm == null) {
            NewsFlash.log(1, LOG_TAG, "download manager is null");
            NewsFlash.imageDataFailed(nativeAd.getPlacementName(), "download manager is null");
            return;
        }

        String url_main = nativeAd.getMainImgUrl();
        String url_icon = nativeAd.getIconImgUrl();

        // DownloadManager writes into the app's external files folder, so mounted external storage
        // is needed before anything is queued.
        if (!isExternalStorageAvailable()) {
            NewsFlash.log(1, LOG_TAG, "unable to read/write to phone");
            NewsFlash.imageDataFailed(nativeAd.getPlacementName(), "unable to read/write to phone");
            return;
        }

        // an image already stored is not fetched again
        if (!url_main.contentEquals("") && nativeAd.getMainImgData() == null) {
            // Path relative to the external Downloads folder, built from the URL's last segment: a
            // URL ending in /img/a.png gives newsflash/tmp/a.png. loadImageSucceed later replaces
            // it with the internal cache path.
            nativeAd.setMainFilePath("newsflash/tmp/" + Uri.parse(url_main).getLastPathSegment());

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url_main));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(NewsFlash.getActivity().getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, nativeAd.getMainFilePath());
            File target = new File(NewsFlash.getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + nativeAd.getMainFilePath());
            // Makes sure the newsflash/tmp folder exists before the download is written into it.
            if (!target.exists()) {
                target.getParentFile().mkdirs();
            }

            long downloadId = dm.enqueue(request);
            // The id is kept on the ad so that loadImageSucceed can tell whether a finished
            // download is the main image or the icon.
            nativeAd.setMainImgId(downloadId);
            try {
                downloadMap.put(downloadId, nativeAd);
            } catch (Exception e) {
                NewsFlash.log(1, LOG_TAG, "enqueue: downloadMap was null when adding mainImgUrl");
            }
        }

        if (!url_icon.contentEquals("") && nativeAd.getIconImgData() == null) {
            // Same steps as for the main image; the icon gets its own download id, and both ids
            // map to the same ad.
            nativeAd.setIconFilePath("newsflash/tmp/" + Uri.parse(url_icon).getLastPathSegment());

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url_icon));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(NewsFlash.getActivity().getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, nativeAd.getIconFilePath());
            File target = new File(NewsFlash.getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + nativeAd.getIconFilePath());
            if (!target.exists()) {
                target.getParentFile().mkdirs();
            }

            long downloadId = dm.enqueue(request);
            nativeAd.setIconImgId(downloadId);
            try {
                downloadMap.put(downloadId, nativeAd);
            } catch (Exception e) {
                NewsFlash.log(1, LOG_TAG, "enqueue: downloadMap was null when adding iconImgUrl");
            }
        }
    }

    /*
     *  This method should be called when the advertiser requests the ad data
     *  @param advertiserData the advertising data that will later be sent back to server
     */
    public void createNativeAd(String placementName, String titleText, String mainText, String mainImgUrl, String iconImgUrl, String actionText, HashMap<String, Object> advertiserData, String videoUrl, String extraData, String mainImgChecksum, String iconImgChecksum) {
        NewsFlash.log(3, LOG_TAG, "createNativeAd");
        //check if ad has an id
        if (!advertiserData.containsKey("id")) {
            NewsFlash.jsonDataFailed(placementName, "No id found in ad");
            return;
        }

        // The id value must be an Integer, since any other type makes the cast throw; getAdById
        // later uses it to find the ad in its placement.
        int uniqueId = (Integer) advertiserData.get("id");
        NativeAd nativeAd = new NativeAd(uniqueId);
        nativeAd.setTitleText(titleText);
        nativeAd.setMainText(mainText);
        nativeAd.setActionText(actionText);
        nativeAd.setPlacementName(placementName);
        nativeAd.setMainImgUrl(mainImgUrl);
        nativeAd.setIconImgUrl(iconImgUrl);
        nativeAd.setAdvertiserData(advertiserData);
        nativeAd.setVideoUrl(videoUrl);
        nativeAd.setExtraData(extraData);

        //create directory in phone storage for saving images if it doesn't exist yet
        File storageDir = createDirectoryStructure();
        // Without the cache folder, images can neither be looked up nor cached, so the ad is
        // dropped and a failure is reported.
        if (storageDir == null) {
            NewsFlash.imageDataFailed(placementName, "Could not create directory structure to store images for placement " + placementName);
            return;
        }

        //check if icon and main image are stored locally
        String adjustedMainFilePath = "";
        String adjustedIconFilePath = "";
        // A cached copy is found by the URL's last path segment alone, so two URLs ending in the
        // same file name share one cached file. When a copy is found, its bytes go into the ad and
        // the local variable becomes a file:/ URL; the ad itself keeps the remote URL set above.
        if (!mainImgUrl.contentEquals("")) {
            File imgFile = resolveInDirectory(storageDir, Uri.parse(mainImgUrl).getLastPathSegment());
            if (imgFile != null && imgFile.exists()) { //create NativeAd with local url
                nativeAd.setMainImgData(readImageFromStorage(imgFile));
                adjustedMainFilePath = storageDir.getPath() + "/" + Uri.parse(mainImgUrl).getLastPathSegment();
                mainImgUrl = "file:/" + adjustedMainFilePath;
            }
        }
        // Same lookup for the icon, done independently, so either image, both or neither may come
        // from the cache.
        if (!iconImgUrl.contentEquals("")) {
            File imgFile = resolveInDirectory(storageDir, Uri.parse(iconImgUrl).getLastPathSegment());
            if (imgFile != null && imgFile.exists()) { //create NativeAd with local url
                nativeAd.setIconImgData(readImageFromStorage(imgFile));
                adjustedIconFilePath = storageDir.getPath() + "/" + Uri.parse(iconImgUrl).getLastPathSegment();
                iconImgUrl = "file:/" + adjustedIconFilePath;
            }
        }

        // Empty unless the image was cached; enqueue overwrites the path of any image it
        // downloads.
        nativeAd.setMainFilePath(adjustedMainFilePath);
        nativeAd.setIconFilePath(adjustedIconFilePath);
        // an image without a url has nothing to fetch
        if ((mainImgUrl.contentEquals("") || isLocalUrl(mainImgUrl)) && (iconImgUrl.contentEquals("") || isLocalUrl(iconImgUrl))) {
            NativeAdPlacement placement;
            // An existing placement is reused so its earlier ads stay; a new placement is only put
            // in the dictionary if addNativeAd accepts the ad.
            if (NativeAdManager.getInstance().placementDictionary.containsKey(nativeAd.getPlacementName())) {
                placement = NativeAdManager.getInstance().placementDictionary.get(nativeAd.getPlacementName());
            } else {
                placement = new NativeAdPlacement(nativeAd.getPlacementName());
            }
            if (placement.addNativeAd(nativeAd)) {
                NativeAdManager.getInstance().placementDictionary.put(nativeAd.getPlacementName(), placement);
                NewsFlash.imageDataDownloaded(nativeAd.getPlacementName());
            } else {
                NewsFlash.imageDataFailed(nativeAd.getPlacementName(), "Unable to add nativeAd to placement " + nativeAd.getPlacementName());
            }
        } else {
            getInstance().enqueue(nativeAd);
        }
    }

    /*
     *  This method should be called to get a nativeAd
     *  @param placementName the name of the ad placement
     *  @param uniqueId the unique id of the ad
     *  @return nativeAd the content of the nativeAd
     */
    public NativeAd getNativeAd(int uniqueId, String placementName) {
        NativeAd nativeAd = null;
        NewsFlash.log(3, LOG_TAG, "getNativeAd: " + placementName + " id: " + uniqueId);
        // Returns null, after logging, when the placement is unknown or holds no ad with this id.
        NativeAdPlacement placement = getNativeAdPlacement(placementName);
        if (placement == null) {
            NewsFlash.log(1, LOG_TAG, "No native ad found for placement: " + placementName);
        } else {
            nativeAd = placement.getAdById(uniqueId);
            if (nativeAd == null)
                NewsFlash.log(1, LOG_TAG, "No native ad found for id: " + uniqueId);
        }
        return nativeAd;
    }

    /*
     *  This method should be called to get a placement
     *  @param placementName the name of the ad placement you want to get
     *  @return placement the placement with the specified placementName
     */
    public NativeAdPlacement getNativeAdPlacement(String placementName) {
        NewsFlash.log(3, LOG_TAG, "getNativeAdPlacement: " + placementName);
        NativeAdPlacement placement;
        // An unknown name gives null; no placement is created here.
        if (!placementDictionary.containsKey(placementName)) {
            NewsFlash.log(1, LOG_TAG, "NativeAdPlacement: " + placementName + " does not exist.");
            placement = null;
        } else {
            placement = placementDictionary.get(placementName);
        }
        return placement;
    }

    /*
     *  This method remove all advertisements for a placement
     */
    public void clearNativeAdCache(String placementName) {
        // Only published ads are dropped; cached files and pending entries in downloadMap stay, so
        // a download that finishes later adds its ad to a fresh placement.
        placementDictionary.remove(placementName);
    }

    /*
     *  This method empties the entire dictionary
     */
    public void clearAllNativeAds() {
        // Same as clearNativeAdCache for every placement; downloads in progress are not touched.
        placementDictionary.clear();
    }

    /*
     *  This method is called when an image fails to load
     */
    public void loadImageFailed(long id, String message) {
        // The ad is looked up only to find its placement name for the failure callback; the map
        // entry is removed later, by onDownloadComplete. An unknown id is only logged.
        NewsFlash.log(3, LOG_TAG, "loadImageFailed");
        NativeAd nativeAd;

        try {
            nativeAd = downloadMap.get(id);
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, "loadImageFailed: Download Map is null for id: " + id);
            return;
        }

        if (nativeAd == null) {
            NewsFlash.log(1, LOG_TAG, "nativeAd is null for id: " + id);
        } else {
            NewsFlash.imageDataFailed(nativeAd.getPlacementName(), message);
        }
    }

    /*
     *  This method is called when an image is loaded
     */
    public void loadImageSucceed(long id, byte[] data) {
        NewsFlash.log(3, LOG_TAG, "loadImageSucceed");
        NativeAd nativeAd;
        try {
            nativeAd = downloadMap.get(id);
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, "loadImageSucceeded: Download Map is null for id: " + id);
            return;
        }

        if (nativeAd == null) {
            NewsFlash.log(1, LOG_TAG, "nativeAd is null for id:" + id);
        } else {
            // The id decides which image the data belongs to. The bytes are also written to the
            // internal cache, so a later createNativeAd for the same URL finds them, and the file
            // path becomes that cache path, or empty if writing failed.
            if (nativeAd.getMainImgId() == id) {
                nativeAd.setMainImgData(data);
                nativeAd.setMainFilePath(writeImageToStorage(data, Uri.parse(nativeAd.getMainImgUrl()).getLastPathSegment(), nativeAd.getPlacementName()));
            }

            if (nativeAd.getIconImgId() == id) {
                nativeAd.setIconImgData(data);
                nativeAd.setIconFilePath(writeImageToStorage(data, Uri.parse(nativeAd.getIconImgUrl()).getLastPathSegment(), nativeAd.getPlacementName()));
            }

            // The ad is published only when the last needed image arrives: with both URLs set, the
            // first finished download fails this test and the second passes it. A null data array,
            // which onDownloadComplete passes when the file size is unknown, leaves that image
            // counted as missing.
            if ((nativeAd.getMainImgUrl().contentEquals("") || nativeAd.getMainImgData() != null) && (nativeAd.getIconImgUrl().contentEquals("") || nativeAd.getIconImgData() != null)) {
                NativeAdPlacement placement;
                if (placementDictionary.containsKey(nativeAd.getPlacementName())) {
                    placement = placementDictionary.get(nativeAd.getPlacementName());
                } else {
                    placement = new NativeAdPlacement(nativeAd.getPlacementName());
                }
                // addNativeAd refuses an ad the placement already holds, and that is reported as a
                // failure.
                if (placement.addNativeAd(nativeAd)) {
                    NativeAdManager.getInstance().placementDictionary.put(nativeAd.getPlacementName(), placement);
                    NewsFlash.imageDataDownloaded(nativeAd.getPlacementName());
                } else {
                    NewsFlash.imageDataFailed(nativeAd.getPlacementName(), "Unable to add nativeAd to placement " + nativeAd.getPlacementName());
                }
            }
        }
    }


    public void onDownloadComplete(Context context, Intent intent) {
        NewsFlash.log(3, LOG_TAG, "onDownloadComplete");
        // The id comes from the intent's EXTRA_DOWNLOAD_ID extra, with 0 if the extra is absent.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        if (dm == null) {
            loadImageFailed(downloadId, "download manager is null");
        } else {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = dm.query(query);
            // A null or empty cursor means DownloadManager has no record of this id, and it is
            // reported as a failure.
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Only STATUS_SUCCESSFUL leads to reading the file; every other status is passed
                // to loadImageFailed with its number.
                switch (c.getInt(columnIndex)) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        byte[] data = null;
                        try {
                            Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                            NewsFlash.log(3, LOG_TAG, "onDownloadComplete: " + uri.getPath());
                            ParcelFileDescriptor parcelFileDescriptor = dm.openDownloadedFile(downloadId);
                            FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                            // The buffer is sized from the stat size and filled with one read. A
                            // negative size means the size is unknown: data stays null and the
                            // error is only logged.
                            long statSize = parcelFileDescriptor.getStatSize();
                            if (statSize >= 0) {
                                data = new byte[(int) statSize];
                                int bytesRead = fileInputStream.read(data);
                                // The MD5 digest is only written to the log; it is not compared
                                // with anything.
                                NewsFlash.log(3, LOG_TAG, "checksum: " + toHexString(MessageDigest.getInstance("MD5").digest(data)));
                                NewsFlash.log(3, LOG_TAG, "Read " + bytesRead + " bytes from input stream ");
                            } else {
                                Log.e(LOG_TAG, "Error getting file:  " + uri.getPath());
                            }
                            fileInputStream.close();
                            parcelFileDescriptor.close();
                        } catch (Exception e) {
                            NewsFlash.log(1, LOG_TAG, "Error: " + e.getMessage());
                            loadImageFailed(downloadId, e.getMessage());
                            // break skips loadImageSucceed, so a read error is reported once, as a
                            // failure.
                            break;
                        }
                        loadImageSucceed(downloadId, data);
                        break;
                    default:
                        int status = c.getInt(columnIndex);
                        loadImageFailed(downloadId, "download manager status " + status);
                }
                c.close();
            } else {
                if (c != null)
                    c.close();
                loadImageFailed(downloadId, "cursor is null");
            }
            // Runs whatever the status, after the callbacks above have finished with the file.
            dm.remove(downloadId);
        }

        // The entry is removed last because loadImageFailed and loadImageSucceed look the ad up by
        // this id.
        if (downloadMap != null)
            downloadMap.remove(downloadId);
        else
            Log.e(LOG_TAG, "onDownloadComplete: downloadMap is null");

    }


    // Sends the given parameters as a POST request and passes the response to the listener
    public static class SendPostRequest extends AsyncTask<HashMap<String, Object>, Void, Void> {
        /**
         * With the one-argument constructor the listener stays null, and the response is then read
         * and logged but not passed on.
         */
        private String urlString;
        private RequestListener listener;

        public SendPostRequest(String url) {
            this.urlString = url;
        }

        public SendPostRequest(String url, RequestListener listener) {
            this.urlString = url;
            this.listener = listener;
        }

        @Override
        public Void doInBackground(HashMap<String, Object>... params) {
            try {
                // Without data consent the task returns before any connection is opened, so
                // nothing is sent and the listener is not called.
                if (!NewsFlash.hasDataConsent) {
                    NewsFlash.log(1, LOG_TAG, "Cannot send post request. NewsFlash does not have data consent");
                    return null;
                }
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                StringBuilder result = new StringBuilder();
                // Only the first map is used. Each key and value is URL-encoded as UTF-8 and
                // joined as key=value&, so a with 1 and b with x y become a=1&b=x+y, in HashMap
                // iteration order.
                HashMap<String, Object> map = params[0];
                Iterator<String> i = map.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    result.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8")).append("&");
                }
                // Drops the trailing &. An empty map leaves nothing to drop, so deleteCharAt(-1)
                // throws and the catch below logs it without sending.
                result.deleteCharAt(result.length() - 1);

                String send = result.toString();
                NewsFlash.log(3, LOG_TAG, "Impression params: " + send);
                // After URL encoding the body is plain ASCII, so its byte count equals its
                // character count and matches writeBytes, which sends one byte per character.
                conn.setRequestProperty("Content-Length", Integer.toString(send.getBytes().length));

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(send);

                // Send request
                wr.flush();
                wr.close();

                //Get the server response
                InputStream response = conn.getInputStream();

                // Each response line is kept with a trailing newline, so the listener gets the
                // whole body as one string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                String line = "";
                String output = "";
                while ((line = reader.readLine()) != null) {
                    output = output.concat(line + "\n");
                }
                response.close();
                reader.close();
                NewsFlash.log(4, LOG_TAG, "result: " + output);

                // Called on the AsyncTask background thread, not on the main thread.
                if (listener != null)
                    listener.onResponse(output);

            } catch (Exception e) {
                // Any failure, including an HTTP error status raised by getInputStream, is logged
                // and swallowed, and the listener is not called.
                NewsFlash.log(1, LOG_TAG, "could not send post request for url: " + urlString);
                e.printStackTrace();
            }
            return null;
        }
    }

}
