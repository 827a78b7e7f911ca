package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashAdDisplayer;
import com.dradavex.newsflash.NewsFlashDelegate;
import com.dradavex.newsflash.layouts.layoutcomponents.AdjustableTextView;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewSelectFeatureAdapter;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewSelectFeatureItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *	Asynchronously populates and displays a ListView of NativeAds, accompanied by 
 *	a feature card for the NativeAd of the selected row. 
 */
public class ListViewSelectFeature extends NewsFlashAdDisplayer {

	// --------------------------------------------------------------------------
	// Class Fields
	// --------------------------------------------------------------------------
	private static int selectedRow = -1;
	/**
	 * Static, so every instance shares one selected row; each constructor resets it to -1.
	 */
	private CycleTask cycleTask;	
	/**
	 * Static and shared by all instances; every constructor and every show() call overwrites it
	 * with the orientation to restore on close.
	 */
	private static int origOrientation;
	
	
	/**
	 * Default Constructor 
	 */
	public ListViewSelectFeature(){	
		super();
		selectedRow = -1;
		cycleTask = new CycleTask();
		origOrientation = NewsFlash.getActivity().getRequestedOrientation();
		setLogTag("ListViewSelectFeature");
	}// end constructor
	
	
	public ListViewSelectFeature(Activity activity,
			String placement, NewsFlashDelegate delegate,
			boolean isBaseView) {
		
		super(activity, placement, delegate, isBaseView);

		//remember the current orientation
		origOrientation = NewsFlash.getActivity().getRequestedOrientation();
		cycleTask = new CycleTask();
		selectedRow = -1;
		setLogTag("ListViewSelectFeature");
	}

	@Override
	public void setLayoutName(){
		// Prefix for resource names of the form "<layoutName>_<orientation>_<suffix>", e.g.
		// "scrollviewselectfeature_landscape_listView".
		this.layoutName = "scrollviewselectfeature";
	}
	
	// shows the ads of this placement as a list with a feature card for the selected row; a single ad is shown as a FeatureView
	@Override
	public void show(NativeAd nativeAd) {
		
		// return without taking action if there are any problems with the configuration
		if(checkForDefaultShowErrors()){
			return;
		}
		
		ArrayList<NativeAd> nativeAds;
		try{
			nativeAds = NativeAdManager.getInstance().getNativeAdPlacement(placement).getNativeAds();
		} catch(Exception e){
			NewsFlash.log(1, LOG_TAG, "Error when trying to get ads from the NativeAdManager: " + e.getMessage());
			NewsFlash.log(2, LOG_TAG, "Error in show. No native Ads Found");
			JSONObject j = new JSONObject();
			try {j.put("reason", "show Call No Native Ads Found in NativeAdManager");} catch (Exception e2) { NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. No native Ads Found");}
			delegate.onShowFailed("NETWORK_SHOW_FAILED", j);
			return;
		}
		if(nativeAds == null || nativeAds.size() == 0){
			NewsFlash.log(2, LOG_TAG, "Error in show. No native Ads Found");
			JSONObject j = new JSONObject();
			try {j.put("reason", "show Call No Native Ads Found");} catch (Exception e) { NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. No native Ads Found");}
			delegate.onShowFailed("NETWORK_SHOW_FAILED", j);
			return;
		}
		else if(nativeAds.size() == 1){
			try{
				new FeatureView(activity, placement, delegate, true).show(nativeAds.get(0));
				return;
			} catch (Exception e) { 
					NewsFlash.log(2, LOG_TAG, "Error calling FeatureView show");
					JSONObject j = new JSONObject();
					try {
						j.put("reason", "FeatureView show failed");
						if (nativeAds.get(0) != null) {
							j.put("id", String.valueOf(nativeAds.get(0).getUniqueId()));
						}						
					} catch (Exception e2) { NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. FeatureView show failed");}
					delegate.onShowFailed("NETWORK_SHOW_FAILED", j);
					return;
					}
		}
		
		// Get the layout and view ids
		int nativeCardLayoutID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "layout", activity.getApplicationContext().getPackageName());
		final int nativeCardID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "id", activity.getApplicationContext().getPackageName());
		int closeBtnID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_closeBtn", "id", activity.getApplicationContext().getPackageName());
		int mainImageID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_mainImg", "id", activity.getApplicationContext().getPackageName());
		int actionBtnID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_actionBtn", "id", activity.getApplicationContext().getPackageName());
		int listViewID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_listView", "id", activity.getApplicationContext().getPackageName());
		int backdropColorViewID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_backdrop", "id", activity.getApplicationContext().getPackageName());
		int mainTextID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_description", "id", activity.getApplicationContext().getPackageName());
		
		//updates the orientation variable
		origOrientation = activity.getRequestedOrientation();

		// locks the screen orientation
		lockOrientation(activity);
		
		ViewGroup myLayout = (ViewGroup)activity.getWindow().getDecorView().getRootView();
		// The card is attached to the window's root view, so it overlays the whole activity.
		final View adView = inflateView(nativeCardLayoutID, myLayout);
		
		if (adView == null){
			//unlocks orientation if null view
			activity.setRequestedOrientation(origOrientation);
			return;
		}else{
			//add the card to the layout, hidden until it is populated
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {			
						myLayout.addView(adView);
						// Hidden until onPostExecute sets alpha to 1 once the list has its
						// adapter.
						adView.setAlpha(0);
					}
				});							
			} catch (Exception e) {
				NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception: " + e.getMessage());
				JSONObject j = new JSONObject();
				try {j.put("exception", e.getMessage()); j.put("layout", LOG_TAG);} catch (Exception e2) { NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show");}
				delegate.onShowFailed("NETWORK_EXCEPTION", j);
				if (adView != null){
					myLayout.removeView(adView);
				}
				//if the card could not be added, unlock orientation and remove card
				activity.setRequestedOrientation(origOrientation);
				return;
			}
		}
		// fixes the height of the adjustable textview (main text) to its current height
		AdjustableTextView mainTextView = (AdjustableTextView)activity.findViewById(mainTextID);
    	// Relies on the card already being attached; runOnUiThread runs the action immediately
    	// only when show() is called on the UI thread.
    	mainTextView.setHeight(mainTextView.getHeight());
		
    	// makes the backdrop transparent when this is not the base view
    	if(!isBaseView){
    		setAlpha(backdropColorViewID, 0.0f);
    	}
		
    	// set the close button size, colors, etc
		if (!setCloseButtonImg(closeBtnID, null, true)) { 
			// some fatal error occurred so we don't want to show the card
			if (adView != null){
				myLayout.removeView(adView);
			}
			//unlocks orientation
			activity.setRequestedOrientation(origOrientation);
			return;
		}
		
		NativeAd firstAd = nativeAds.get(0);
		setCloseButtonClick(closeBtnID, nativeCardID, isBaseView, origOrientation, nativeAd);
		Button closeBtn = (Button)activity.findViewById(closeBtnID);
		// A View holds one click listener, so this replaces any listener set by
		// setCloseButtonClick above.
		closeBtn.setOnClickListener(new View.OnClickListener() {  public void onClick(View v) {
			// Stops the cycling; cancel(true) also interrupts its 4 second sleep so it does not
			// update a removed card.
			cycleTask.cancel(true);
			View adViewInView = activity.findViewById(nativeCardID);
					// remove this from the superview
			ViewGroup parent = (ViewGroup)adViewInView.getParent();
			parent.removeView(adViewInView);
			// Orientation is restored and the dismissal reported only when this card is the base
			// view.
			if (isBaseView) {
				NewsFlash.log(4, LOG_TAG, "on click set orientation: " + origOrientation);
				activity.setRequestedOrientation(origOrientation);
				JSONObject j = new JSONObject();
				try { if (nativeAd != null) {j.put("id", String.valueOf(nativeAd.getUniqueId())); }} catch (Exception e) { NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");}
                delegate.onDismissed("NATIVEAD_DISMISS", j);
			}
		}});
		
		// set up an AsyncTask to build the list rows and populate the list
		PopulateTask myTask = new PopulateTask(); 
		// Runs on the thread pool like the endless CycleTask, so neither task waits behind the
		// other on the serial executor.
		myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Success is reported before the rows are built; a later failure in PopulateTask is only
		// logged.
		delegate.onShowSucceeded("NETWORK_SHOW", null);	
		
		return;
	}
	
	// replaces the image, call to action text, and main text for the header image (nativeCard)
	// also sets the click behavior of action button and main image 
	public void updateOnClick(int index, ListView listView){
		
		// get the NativeAd corresponding to the tapped row  
		final ListViewSelectFeatureItem rowItem = (ListViewSelectFeatureItem) listView.getAdapter().getItem(index);
		
		// update nativeCard (header)
		int nativeCardLayoutID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "id", activity.getApplicationContext().getPackageName());
		int mainImageID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_mainImg", "id", activity.getApplicationContext().getPackageName());
		int actionButtonID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_actionBtn", "id", activity.getApplicationContext().getPackageName());
		int mainTextID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_description", "id", activity.getApplicationContext().getPackageName());
		
		// update image
		final NativeAd nativeAd = rowItem.getNativeAd();
		boolean success = setImage(mainImageID, nativeAd.getMainFilePath(), nativeAd); if (!success) { return;}
		// update action text
		success = setButtonText(actionButtonID, nativeAd.getActionText(), nativeAd); if (!success) { return;}
		// update main text
		success = setAdjustableText(mainTextID, nativeAd.getMainText(), nativeAd); if (!success) { return;}
		
		// set on click behavior of action button
		success = this.setActionNativeAdClick(actionButtonID, nativeCardLayoutID, true, origOrientation, nativeAd);	if (!success) { return;}
		// set on click behavior of main image 
		success = this.setActionNativeAdClick(mainImageID, nativeCardLayoutID, true, origOrientation, nativeAd);	if (!success) { return;}
	}
	
	private class PopulateTask extends AsyncTask<Void, Void, List<ListViewSelectFeatureItem>> {
	    
		private View loadingInd;
		private ListViewSelectFeatureAdapter adapter;
		private List<ListViewSelectFeatureItem> rowItems;
		private ListView mylistview;
		
		@Override
		protected List<ListViewSelectFeatureItem> doInBackground(Void... params) {

			// Get the ListView id
			int listViewID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_listView", "id", activity.getApplicationContext().getPackageName());
			
			ArrayList<NativeAd> nativeAds;
			try{
				nativeAds = NativeAdManager.getInstance().getNativeAdPlacement(placement).getNativeAds();
			} catch(Exception e){
				NewsFlash.log(1, LOG_TAG, "Error when trying to get ads from the NativeAdManager: " + e.getMessage());
				NewsFlash.log(2, LOG_TAG, "Error in show. No native Ads Found");
				JSONObject j = new JSONObject();
				try {j.put("reason", "show Call No Native Ads Found in NativeAdManager");} catch (Exception e2) { NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in show. No native Ads Found");}
				delegate.onShowFailed("NETWORK_SHOW_FAILED", j);
				// The result is never read; onPostExecute works from this task's fields, so it
				// also runs after this failure.
				return null;
			}
			
			
	        rowItems = new ArrayList<ListViewSelectFeatureItem>();
	        
	        for (int i = 0; i < nativeAds.size(); i++) {
	            NativeAd nativeAd = nativeAds.get(i);
	            ListViewSelectFeatureItem item = new ListViewSelectFeatureItem(nativeAd, activity);
	            rowItems.add(item);
	        }
	        
			// Get ListView object from layout.xml
			mylistview = (ListView) activity.findViewById(listViewID);
			
			// bring in layout of first header row
	        int headerViewID = activity.getApplicationContext().getResources().getIdentifier("scrollview_headerlogo", "layout", activity.getApplicationContext().getPackageName());
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View headerView = null;
	        try { 
	        	headerView = inflater.inflate(headerViewID, null);

	        	final int containerID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "id", activity.getApplicationContext().getPackageName());
	        	
	            final View checkLayout = headerView;
				final ViewGroup viewGroup = (ViewGroup)activity.getWindow().getDecorView().getRootView();

				// Posted from the background thread before onPostExecute is queued, so the header
				// is added before setAdapter.
				activity.runOnUiThread(new Runnable() { 
	            	public void run() {
	    	            mylistview.addHeaderView(checkLayout);
	    	            
	    	            View nativeCard = viewGroup.findViewById(containerID);
	    	            
	    	            int mainImageHeight = nativeCard.getHeight();
	    	            
	    	            int headerLogoImageViewID = activity.getApplicationContext().getResources().getIdentifier("scrollview_headerlogo_image", "id", activity.getApplicationContext().getPackageName());
	    	        	ImageView logoImgView = (ImageView) mylistview.findViewById(headerLogoImageViewID);
	    	        	
	    	            mylistview.setClickable(false);
	    	            logoImgView.setClickable(false);
	    	            
	    	            if(getStringOrientation(activity).equals("landscape")){
	    	            	// The logo height is a fraction of the card height: 8% in landscape
	    	            	// and 5.5% in portrait, e.g. a 1000 px card gives 80 px or 55 px.
	    	            	logoImgView.getLayoutParams().height = (int) (mainImageHeight * 0.08);
	    	            }else{
	    	            	logoImgView.getLayoutParams().height = (int) (mainImageHeight * 0.055);
	    	            }
	    	        }
	            });
	        } catch (Exception e) { return null; }

			// Create ListViewSelectFeatureAdapter  
			adapter = new ListViewSelectFeatureAdapter(activity, rowItems);
			
			//on click listener
			mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the header. A repeat tap on the selected row is ignored. The
					// first real tap stops the automatic cycling.
					if (position > 0 && position != selectedRow) {
						selectedRow = position;
						view.setSelected(true);
						cycleTask.cancel(true);
						updateOnClick(position, mylistview);
					}
				}
			});
			return null;
		}// end doInBackground
		
	    /**
	     * Runs on the UI thread once the rows are built: removes the loading indicator, sets the adapter,
	     * shows the card and starts cycling through the rows.
	     */
		@Override
		protected void onPostExecute(final List<ListViewSelectFeatureItem> result) {

			// remove loading indicator 
			try { 
				// Null if onPreExecute could not find the root view or failed to inflate the
				// indicator.
				if (loadingInd != null) {
					ViewGroup parent = (ViewGroup)(loadingInd.getParent());
					if (parent != null) {
						parent.removeView(loadingInd);
					}
				}
			} catch (Exception e) {
				NewsFlash.log(3, LOG_TAG, "could not remove loadingIndicator in onPostExecute: " + e.getMessage());
			}
			
			// sets the adapter and shows the card
			try {
				// Get the native card id
				int nativeCardID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_native", "id", activity.getApplicationContext().getPackageName());
				mylistview.setAdapter(adapter);
				
				//view the native card
				View nativeCard = activity.findViewById(nativeCardID);
				if (nativeCard != null){
					nativeCard.setAlpha(1);
				}
				
				// select the first ad row (row 0 is the header)
				mylistview.setItemChecked(1, true);
				updateOnClick(1, mylistview);
				
				// start the cycle thread that cycles through selected cards
				cycleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				NewsFlash.log(2, LOG_TAG,"problem in onPostExecute: " + e.getMessage());
			}
			
		} // end onPostExecute
		
		@Override
		protected void onPreExecute(){
			
			try {	
				 // put up animation image to show ads are loading
				 
				// Get the progress indicator layout id
				final int progressLayoutID = activity.getApplicationContext().getResources().getIdentifier("newsflashloadingindicator", "layout", activity.getApplicationContext().getPackageName());
				
				activity.runOnUiThread(new Runnable() { 
				   	public void run() {
				   		ViewGroup viewGroup = (ViewGroup)activity.getWindow().getDecorView().getRootView();
				   		if (viewGroup != null){
				   			// Inflated without attaching so that the indicator is added exactly
				   			// once by the next line.
				   			loadingInd = activity.getLayoutInflater().inflate(progressLayoutID, viewGroup, false);
				            viewGroup.addView(loadingInd);
				   		}
				    } 
				});	       
				
			} catch (Exception e) { NewsFlash.log(2, LOG_TAG,"problem in onPreExecute: " + e.getMessage()); }
		}// end onPreExecute	
	} // end PopulateTask
	
	/**
	 * Every 4 seconds it advances the checked row on the UI thread and updates the card. It runs
	 * until cancelled or until one update throws.
	 */
	private class CycleTask extends AsyncTask<ListViewSelectFeature, Void, Void> {
		
		private boolean error = false;
		
		@Override
		protected Void doInBackground(ListViewSelectFeature... params){	

			try{
				// Get the id
				final int listViewID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_" + getStringOrientation(activity) + "_listView", "id", activity.getApplicationContext().getPackageName());
				
				// The first ad stays selected for 4 seconds before the first advance.
				Thread.sleep(4000L);
				while (!this.isCancelled() && !error){
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try{
			        			ListView lv= (ListView)activity.findViewById(listViewID);
			        			// The count includes the header, so with 3 ads the count is 4 and
			        			// row 3 wraps to (3 + 1) % 4 = 0, which is then bumped to 1. No
			        			// checked row (-1) also gives 0, then 1.
			        			final int index = (lv.getCheckedItemPosition() + 1) % lv.getAdapter().getCount();
			        			int useIndex = index;
			        			if (useIndex == 0){ useIndex++; } // skip past header 0
			        			lv.setItemChecked(useIndex, true);
			        			updateOnClick(useIndex, lv);
			        			// smooth-scroll to corresponding item
			        			if (useIndex == 1){ // now at top. just scroll to pos 0 (top of header)
			        				lv.smoothScrollToPosition(0);
			        			} else {
			        				lv.smoothScrollToPosition(useIndex);
			        			}
	        				}catch (Exception e){
	        					// For example, the list is no longer in the window. The loop exits
	        					// after its current sleep.
	        					error = true;
	        			}
						}
					}); // end activity.runOnUiThread
					Thread.sleep(4000L);
				} // end while !isCancelled()
			}catch (Exception e){
				}// empty catch
			return null;
		} // end doInBackground
	}
} // end class ListViewSelectFeature
