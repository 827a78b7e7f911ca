/*
 * Displays a placement's native ads over the activity's window: the first ad is featured at the
 * top, with a list of the placement's ads below it. If the placement has exactly one ad, a
 * FeatureView shows it instead. show() fetches the ads from NativeAdManager, inflates an
 * orientation-specific layout onto the window's root view, locks orientation and binds the close
 * button, main image and action button to the first ad. It then starts PopulateTask, which builds
 * the list rows on a background thread and attaches them when done. If any setup step fails,
 * show() removes the inflated view and restores the orientation it saved before locking.
 */
package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashAdDisplayer;
import com.dradavex.newsflash.NewsFlashDelegate;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewAdapter;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewWithFeatureItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Resource names are built as layoutName + "_" + orientation string + suffix, so every id and
 * layout used here must exist for each orientation that getStringOrientation can return.
 */
public class ListViewWithFeature extends NewsFlashAdDisplayer {

    /**
     * Carries its data in fields rather than in the AsyncTask result, which is always null.
     * onPreExecute sets loadingInd, doInBackground fills mylistview, adapter and rowItems, and
     * onPostExecute uses them on the UI thread.
     */
    private class PopulateTask extends AsyncTask<Void, Void, List<ListViewWithFeatureItem>>{

        private ListView mylistview;
        private ListViewAdapter adapter;
        private List<ListViewWithFeatureItem> rowItems;
        private View loadingInd;

        @Override
        protected List<ListViewWithFeatureItem> doInBackground(Void... params) {
            NewsFlash.log(1, LOG_TAG, "doInBackground start  ");
            final int listID = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName+"_"+NewsFlashAdDisplayer.getStringOrientation(activity)+"_listView",
                            "id", activity.getApplicationContext().getPackageName());
            NewsFlash.log(1, LOG_TAG, "doInBackground:  "+listID);

            ArrayList<NativeAd> nativeAds = null;
            try {
                nativeAds = NativeAdManager.getInstance().getNativeAdPlacement(placement).getNativeAds();
            } catch (Exception e) {
                NewsFlash.log(1, LOG_TAG, "Error when trying to get ads from the NativeAdManager: "+e.getMessage());
                NewsFlash.log(2, LOG_TAG, "Error in show. No native Ads Found");
                JSONObject params2 = new JSONObject();
                try {
                    params2.put("reason", "show Call No Native Ads Found in NativeAdManager");
                } catch (Exception ee) {
                    NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. No native Ads Found");
                }
                // The failure is reported from the background thread. The method returns before
                // mylistview and adapter are assigned.
                delegate.onShowFailed("NETWORK_SHOW_FAILED", params2);
                return null;
            }

            NewsFlash.log(1, LOG_TAG, "Num Ads in list "+ nativeAds.size());
            // Construct the data source
            rowItems = new ArrayList<ListViewWithFeatureItem>();
            // Adds one row per placement ad, in the manager's order. The first ad, which show()
            // features at the top, gets a row as well.
            for (int x = 0; x<nativeAds.size(); x++){
                NativeAd ad = nativeAds.get(x);
                ListViewWithFeatureItem item =
                        new ListViewWithFeatureItem(ad, activity);
                rowItems.add(item);
            }

            // Create the adapter to convert the array to views
            mylistview = (ListView) activity.findViewById(listID);
            adapter = new ListViewAdapter(activity, rowItems);
            return null;
        }

        @Override
        protected void onPostExecute(List<ListViewWithFeatureItem> result){
            NewsFlash.log(1, LOG_TAG, "on post execute ");
            try {
                // loadingInd stays null if onPreExecute found no root view or the inflation threw.
                // The parent check covers an indicator that was already detached.
                if (loadingInd != null){
                    ViewGroup parent = ((ViewGroup)loadingInd.getParent());
                    if (parent != null) {
                        parent.removeView(loadingInd);
                    }
                }
            }catch (Exception e){
                NewsFlash.log(3, LOG_TAG, "could not remove loadingIndicator in onPostExecute: "+e.getMessage());
            }

            try {
                final int listView = activity.getApplicationContext().getResources()
                        .getIdentifier(layoutName+"_"+NewsFlashAdDisplayer.getStringOrientation(activity)+"_native",
                                "id", activity.getApplicationContext().getPackageName());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mylistview.setAdapter(adapter);
                        View nativeView = activity.findViewById(listView);
                        if (nativeView != null) {
                            nativeView.setAlpha(1);
                        }
                    }
                });
            }catch (Exception e){
                NewsFlash.log(2, LOG_TAG, "problem in onPostExecute: "+e.getMessage());
            }

        }

        @Override
        protected void onPreExecute(){
            try {
                final int layout = activity.getApplicationContext().getResources()
                        .getIdentifier("newsflashloadingindicator", "layout", activity.getApplicationContext().getPackageName());
                NewsFlash.log(1, LOG_TAG, "on pre execute:  " + layout);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().getRootView();
                        if (rootView != null) {
                            loadingInd = activity.getLayoutInflater().inflate(layout, rootView, false);
                            rootView.addView(loadingInd);
                        }
                    }
                });
            } catch (Exception e){
                NewsFlash.log(2, LOG_TAG, "problem in onPreExecute: "+e.getMessage());
            }
        }
    }

    /**
     * Only sets the log tag. The activity, placement and delegate that show() relies on are passed
     * in through the other constructor.
     */
    public ListViewWithFeature() {
        setLogTag("ListViewWithFeature");
    }

    public ListViewWithFeature(Activity act, String placementTag, NewsFlashDelegate d, boolean autoRefresh) {
        super(act, placementTag, d, autoRefresh);
        setLogTag("ListViewWithFeature");
    }

    @Override
    public void setLayoutName(){
        layoutName ="scrollviewwithfeature";
    }

    @Override
    public void show(NativeAd ad) {
        NewsFlash.log(1, LOG_TAG, "show");
        // A true result means the superclass found a reason not to show, so the method returns
        // without doing anything.
        if (checkForDefaultShowErrors()) return;

        //get ads from placement
        ArrayList<NativeAd> nativeAds = null;
        try {
            nativeAds = NativeAdManager.getInstance().getNativeAdPlacement(placement).getNativeAds();
        } catch (Exception e) {
            NewsFlash.log(1, LOG_TAG, "Error when trying to get ads from the NativeAdManager: "+e.getMessage());
            NewsFlash.log(2, LOG_TAG, "Error in show. No native Ads Found");
            JSONObject params = new JSONObject();
            try {
                params.put("reason", "show Call No Native Ads Found in NativeAdManager");
            } catch (Exception ee) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. No native Ads Found");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", params);
            return;
        }

        // Covers a null or empty list, which is reported with a different reason than the
        // exception path above.
        if (nativeAds == null  ||  nativeAds.size() == 0) {
            NewsFlash.log(2, LOG_TAG, "Error in show. No native Ads Found");
            JSONObject params = new JSONObject();
            try {
                params.put("reason", "show Call No Native Ads Found");
            } catch (Exception ee) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. No native Ads Found");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", params);
            return;
        }
        else if (nativeAds.size()==1){
            try {
                FeatureView fView = new FeatureView(activity, placement, delegate, true);
                fView.show(nativeAds.get(0));
                return;
            } catch (Exception e) {
                NewsFlash.log(2, LOG_TAG, "Error calling FeatureView show");
                JSONObject params = new JSONObject();
                try {
                    params.put("reason", "FeatureView show failed");
                    if (nativeAds.get(0) != null) {
                        params.put("id", String.valueOf(nativeAds.get(0).getUniqueId()));
                    }
                } catch (Exception ee) {
                    NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. FeatureView show failed");
                }
                delegate.onShowFailed("NETWORK_SHOW_FAILED", params);
                return;
            }
        }

        // From here on the placement holds at least two ads.
        try {
            //START MAIN SCREEN
            String nativeName = layoutName + "_" + NewsFlashAdDisplayer.getStringOrientation(activity) + "_native";
            // The same name is looked up twice: once as a layout to inflate, and once as the view
            // id inside that layout. The id is later handed to setCloseButtonClick.
            final int nativeResource = activity.getApplicationContext().getResources()
                    .getIdentifier(nativeName, "layout", activity.getApplicationContext().getPackageName());

            final int nativeResourceId = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName + "_" + NewsFlashAdDisplayer.getStringOrientation(activity) + "_native",
                            "id", activity.getApplicationContext().getPackageName());

            final int closeBtnID = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName + "_" + NewsFlashAdDisplayer.getStringOrientation(activity) + "_closeBtn",
                            "id", activity.getApplicationContext().getPackageName());

            final int mainImageID = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName + "_" + NewsFlashAdDisplayer.getStringOrientation(activity) + "_mainImg",
                            "id", activity.getApplicationContext().getPackageName());

            int featureBtnID = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName + "_" + NewsFlashAdDisplayer.getStringOrientation(activity) + "_actionBtn",
                            "id", activity.getApplicationContext().getPackageName());


            final int listID = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName+"_"+NewsFlashAdDisplayer.getStringOrientation(activity)+"_listView",
                            "id", activity.getApplicationContext().getPackageName());

            int backDropID = activity.getApplicationContext().getResources()
                    .getIdentifier(layoutName + "_" + NewsFlashAdDisplayer.getStringOrientation(activity) + "_backdrop",
                            "id", activity.getApplicationContext().getPackageName());
            //************** START INFLATE THE NATIVE VIEW/
            final int rotationBefore = activity.getRequestedOrientation();
            // rotationBefore is read before the lock so that every failure path below, and the
            // close handler, can restore the activity's original requested orientation.
            lockOrientation(activity);

            final ViewGroup mainScreenLayout = (ViewGroup)activity.getWindow().getDecorView().getRootView();

            // A null result means the inflation failed. Orientation is restored without calling
            // the delegate.
            final View nativeView = inflateView(nativeResource, mainScreenLayout);
            if (nativeView == null) {
                //problem inflating, revert rotation and return
                activity.setRequestedOrientation(rotationBefore);
                return;
            }

            try {
                // Only failures while posting the runnable are caught here; an exception thrown
                // inside run() is not. In that case the delegate receives "NETWORK_EXCEPTION" with
                // the message and the layout tag.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainScreenLayout.addView(nativeView);
                        nativeView.setAlpha(1);
                    }
                });
            } catch (Exception e) {
                NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception: " + e.getMessage());
                JSONObject params = new JSONObject();
                try {
                    params.put("exception", e.getMessage());
                    params.put("layout", LOG_TAG);
                } catch (Exception ee) {
                    NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show");
                }
                delegate.onShowFailed("NETWORK_EXCEPTION", params);

                if (nativeView != null) {
                    mainScreenLayout.removeView(nativeView);
                }
                activity.setRequestedOrientation(rotationBefore);
                return;
            }

            // When this layout is not the base view, the backdrop is made fully transparent so the
            // content underneath stays visible.
            if (!isBaseView){
                //if its not the base view, make the backdrop color transparent
                setAlpha(backDropID, 0.0f);
            }

            //set the close button
            if (!setCloseButtonImg(closeBtnID, null, true)) {
                if (nativeView != null) {
                    mainScreenLayout.removeView(nativeView);
                }
                activity.setRequestedOrientation(rotationBefore);
                return;
            }

            NativeAd ad2 = nativeAds.get(0);
            // The setters below each return false on failure. They run in a fixed order, and any
            // failure undoes the same two steps: it removes nativeView and restores
            // rotationBefore. The first placement ad supplies the featured image and title.
            if (!setImage(mainImageID, ad2.getMainFilePath(), ad2)) {
                if (nativeView != null) {
                    mainScreenLayout.removeView(nativeView);
                }
                activity.setRequestedOrientation(rotationBefore);
                return;
            }

            // A single FeatureView is shared by the main image and the action button, so tapping
            // either one fills it with ad2.
            FeatureView fView = new FeatureView(activity,
                    placement, delegate, false);
            if (!setImageClickPopulateView(mainImageID, fView, ad2)) {
                if (nativeView != null) {
                    mainScreenLayout.removeView(nativeView);
                }
                activity.setRequestedOrientation(rotationBefore);
                return;
            }

            if (!setButtonText(featureBtnID, ad2.getTitleText(), ad2)) {
                if (nativeView != null) {
                    mainScreenLayout.removeView(nativeView);
                }
                activity.setRequestedOrientation(rotationBefore);
                return;
            }

            if (!setButtonClickPopulateView(featureBtnID, fView, ad2)) {
                if (nativeView != null) {
                    mainScreenLayout.removeView(nativeView);
                }
                activity.setRequestedOrientation(rotationBefore);
                return;
            }
            NewsFlash.log(1, LOG_TAG, "I am here testing ");
            // The close handler receives the native view id, the base-view flag, the saved
            // orientation and the ad passed to show(), but not the featured ad.
            setCloseButtonClick(closeBtnID, nativeResourceId, isBaseView, rotationBefore, ad);
            //show success
            NewsFlash.log(1, LOG_TAG, "starting execution ");
            // Running on the thread-pool executor keeps this task from waiting behind other tasks
            // on AsyncTask's default serial executor. Success is reported as soon as the task
            // starts, before the list is filled. Failures inside the task reach the delegate
            // separately.
            new PopulateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            NewsFlash.log(1, LOG_TAG, "finished executing");
            delegate.onShowSucceeded("NETWORK_SHOW", null);
        } catch (Exception e) {
            // Anything not handled above is only logged; no delegate callback is made from here.
            NewsFlash.log(3, LOG_TAG, "Uncaught error: " + e.getMessage());
        }
    }

}
