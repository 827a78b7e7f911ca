/*
 * Loads native ads for placements and reports the outcome to the mediator. createNativeAd builds
 * an ad with a fresh id. If both image URLs use a file scheme the ad is published at once;
 * otherwise enqueue asks the system download manager for both images and maps each download id to
 * the ad. onDownloadComplete reads each finished image into memory, copies it to internal storage
 * and calls loadImageSucceed, which publishes the ad only once both images are in, or
 * loadImageFailed. Click and impression reports find the ad by placement and id and pass them to
 * its network, and two nested AsyncTasks send HTTP requests.
 */
package com.dradavex.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class BBBNativeAdManager
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BBBNativeAdManager instance = null;
	private static final String LOG_TAG = "BBBNativeAdManager";
	
	/**
	 * Looked up once in the constructor; if BBBAds had no context then, it stays null and every
	 * later enqueue and completion is reported as failed.
	 */
	private DownloadManager dm;
	
	/**
	 * Shared counter that gives each created ad the next id (0, 1, 2, ...), which the click and
	 * impression reports look up with getAdById.
	 */
	private static int availableUniqueId = 0;
	
	/**
	 * Maps a placement name to a placement holding the latest published ad; each publish replaces
	 * the entry with a new one-ad placement.
	 */
	private HashMap<String, BBBNativeAdPlacement> nativeAdDictionary;
	// stores the image id of the download
	// and the ads that they're tied to
	private HashMap<Long, BBBNativeAd> downloadMap;
	
	private BBBNativeAdManager()
	{
		nativeAdDictionary = new HashMap<String, BBBNativeAdPlacement>();
		downloadMap = new HashMap<Long, BBBNativeAd>();
		
		// The download manager is only fetched when BBBAds has a context at the moment the
		// singleton is first built.
		if( BBBAds.getInstance() != null && BBBAds.getContext() != null )
	    	dm = (DownloadManager) BBBAds.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
	    else
	    	dm = null;
	}
	
	public static BBBNativeAdManager getInstance()
    {
        if( instance == null ) instance = new BBBNativeAdManager();
        return instance;
    }
	
	/** handles a finished download and will
	 *  update the corresponding BBBNativeAd **/
	public void onDownloadComplete(Context context, Intent intent)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onDownloadComplete");
		
		// Falls back to 0 when the intent carries no download id.
		long downloadedImgId = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, 0 );
		
		if(dm != null)
		{
			DownloadManager.Query downloadQuery = new DownloadManager.Query();
			downloadQuery.setFilterById(downloadedImgId);
	
			Cursor c = dm.query(downloadQuery);
			byte[] imageData = null;
			String filePath = null;
	
			// A null or empty cursor means the download manager has no record for this id, and it
			// is reported as a failure.
			if( c != null && c.moveToFirst() )
			{
				int statusCode = c.getColumnIndex( DownloadManager.COLUMN_STATUS );
				
				// Only STATUS_SUCCESSFUL loads the image; any other status is reported as a
				// failure with the numeric status in the reason.
				switch( c.getInt( statusCode ) )
				{
					case DownloadManager.STATUS_SUCCESSFUL:
						try
						{
							int columnIndex    = c.getColumnIndex( DownloadManager.COLUMN_LOCAL_URI );
							String fileName    = c.getString( columnIndex );

							Uri uriFromString = Uri.parse(fileName);
							// the stream starts at the descriptor's offset; its length may be unknown, so read to the end
							try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uriFromString, "r");
								FileInputStream in = afd.createInputStream())
							{
								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								byte[] buffer = new byte[ 8192 ];
								for( int count; (count = in.read( buffer )) != -1; )
									bytes.write( buffer, 0, count );
								imageData = bytes.toByteArray();
							}
							
							BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Read " + imageData.length + " bytes from input stream");
							
							// Copies the image to internal storage with the download id as the
							// file name, e.g. id 42 gives NativeAds/42; an empty returned path
							// means the write failed.
							filePath = writeImageToStorage( imageData, Long.toString(downloadedImgId) );
							if( filePath.isEmpty() )
								throw new java.io.IOException( "the image could not be stored" );
							
						}
						catch ( Exception e )
						{
							Log.e( LOG_TAG, "On download complete error: " + e.getMessage() );
							loadImageFailed( downloadedImgId, e.getMessage() );
							// Breaking here skips loadImageSucceed, so a failed read or write is
							// reported only as a failure.
							break;
						}
						loadImageSucceed( downloadedImgId, filePath, imageData );
					break;

					default:
						loadImageFailed( downloadedImgId, ("download manager status " + c.getInt( statusCode )) );
					break;
				}
				
				c.close();
			}
			else
			{
				if( c != null )
					c.close();
				loadImageFailed( downloadedImgId, "cursor is null" );
			}
		}
		else
		{
			loadImageFailed( downloadedImgId, "download manager is null" );
		}

		// Removed in every branch, after the success or failure handler has used the mapping; a
		// repeated notice for the same id then only logs that no ad was found.
		downloadMap.remove( downloadedImgId );
	}
	
	/** creates the native ad and adds it to the list if the list gets loaded **/
	public static void createNativeAd(BBBNetwork network, String placement, String titleText, String mainText, 
			String mainImgUrl, String iconImgUrl, String actionText, HashMap<String, Object> advertisingData)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "createNativeAd");
		
		// Each ad takes the next value of the shared counter as its id.
		BBBNativeAd nativeAd = new BBBNativeAd(network, availableUniqueId);
		availableUniqueId++;
		
		nativeAd.setTitleText(titleText);
		nativeAd.setMainText(mainText);
		nativeAd.setActionText(actionText);
		nativeAd.setPlacementName(placement);
		nativeAd.setMainImgUrl(mainImgUrl);
		nativeAd.setIconImgUrl(iconImgUrl);
		nativeAd.setAdvertiserData(advertisingData);
		
		// With two local URLs no download is made: the URLs become the file paths, image data
		// stays unset, success is reported and the ad replaces any ad already published under its
		// placement.
		if(isLocalUrl(mainImgUrl) && isLocalUrl(iconImgUrl))
		{
			nativeAd.setMainFilePath(mainImgUrl);
			nativeAd.setIconFilePath(iconImgUrl);
				
			BBBMediator.loadSucceeded(network);
			
			BBBNativeAdPlacement nativeAdList = new BBBNativeAdPlacement(nativeAd.getPlacementName());
			nativeAdList.addNativeAd(nativeAd);
			
			getInstance().nativeAdDictionary.put(nativeAd.getPlacementName(), nativeAdList);
		}
		else
			getInstance().enqueue(nativeAd);			
	}
	
	/** tries to download the images, if it fails then it will not be added to the list **/
	private void enqueue(BBBNativeAd nativeAd)
	{
		// Without a download manager the ad fails with NETWORK_NOT_READY and never enters
		// downloadMap.
		if( dm == null )
		{
			Log.e( LOG_TAG, "failed to intialize downloadmanager" );
			BBBMediator.loadFailed( nativeAd.getNetwork(), new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY) );
		}
		else
		{
			String mainImgUrl = nativeAd.getMainImgUrl();
			String iconImgUrl = nativeAd.getIconImgUrl();
							
			// Downloads are only queued while external storage is mounted; otherwise the ad fails
			// with NATIVEAD_NO_STORAGE.
			if( !isExternalStorageAvailable() )
			{
				Log.e( LOG_TAG, "unable to read/write to phone" );           
				BBBMediator.loadFailed( nativeAd.getNetwork(), new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_NO_STORAGE) );
			}
			else
			{
				DownloadManager.Request downloadMainRequest = new DownloadManager.Request( Uri.parse(mainImgUrl) );
				DownloadManager.Request downloadIconRequest = new DownloadManager.Request( Uri.parse(iconImgUrl) );
				
				// Both downloads run without a notification and are kept out of the Downloads app
				// list.
				downloadMainRequest.setNotificationVisibility( DownloadManager.Request.VISIBILITY_HIDDEN );
				downloadIconRequest.setNotificationVisibility( DownloadManager.Request.VISIBILITY_HIDDEN );
	
				downloadMainRequest.setVisibleInDownloadsUi( false );
				downloadIconRequest.setVisibleInDownloadsUi( false );
				
				long mainImgId = dm.enqueue( downloadMainRequest );
				long iconImgId = dm.enqueue( downloadIconRequest );
				
				// The ids are kept on the ad so loadImageSucceed can tell whether a finished
				// download is the main image or the icon.
				nativeAd.setMainImgId(mainImgId);
				nativeAd.setIconImgId(iconImgId);
				
				downloadMap.put(mainImgId, nativeAd);
				downloadMap.put(iconImgId, nativeAd);
			}
		}
	}
	
	private static boolean isLocalUrl(String url)
	{
		String urlScheme = Uri.parse(url).getScheme();

		return urlScheme.contains("file");
	}
	
	public static boolean isExternalStorageAvailable()
	{
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) );
	}
	
	public BBBNativeAdPlacement getNativeAdPlacement(String placement)
	{
		BBBNativeAdPlacement adPlacementList = null;

		// Returns null and logs when no ad has been published under this name.
		if( !nativeAdDictionary.containsKey(placement) )
			Log.e(LOG_TAG, "NativeAdPlacement: " + placement + " does not exist.");
		else
			adPlacementList = nativeAdDictionary.get(placement);

		return adPlacementList;
	}
	
	public void reportNativeAdClick( int id, String nativeAdPlacementName )
	{
		// Forwards to the owning network only when both the placement and an ad with this id exist
		// in it; otherwise it logs and returns.
		BBBNativeAdPlacement adPlacementList = getNativeAdPlacement(nativeAdPlacementName);
		
		if(adPlacementList == null)
		{
			Log.e(LOG_TAG, "No native ad found for placement: " + nativeAdPlacementName);
			return;
		}
		
		BBBNativeAd nativeAd = adPlacementList.getAdById(id);
		
		if(nativeAd == null)
		{
			Log.e(LOG_TAG, "No native ad found for id: " + id);
			return;
		}
		
		nativeAd.getNetwork().onNativeAdClick(nativeAd);
	}
	
	public void reportNativeAdImpression( int id, String nativeAdPlacementName )
	{
		// Same lookup as reportNativeAdClick, but it forwards an impression.
		BBBNativeAdPlacement adPlacementList = getNativeAdPlacement(nativeAdPlacementName);
		
		if(adPlacementList == null)
		{
			Log.e(LOG_TAG, "No native ad found for placement: " + nativeAdPlacementName);
			return;
		}
		
		BBBNativeAd nativeAd = adPlacementList.getAdById(id);
		
		if(nativeAd == null)
		{
			Log.e(LOG_TAG, "No native ad found for id: " + id);
			return;
		}
		
		nativeAd.getNetwork().onNativeAdImpression(nativeAd);
	}
	
	public void loadImageSucceed(long downloadedImgId, String filepath, byte[] imageData)
	{
		BBBNativeAd nativeAd = downloadMap.get(downloadedImgId);
		
		if(nativeAd == null)
		{
			Log.e(LOG_TAG, "nativeAd is null for id:" + downloadedImgId);
			return;
		}
		else
		{
			// The download id is compared with both stored ids, so one call fills whichever image
			// the download belongs to.
			if( nativeAd.getMainImgId() == downloadedImgId )
			{
				nativeAd.setMainFilePath( filepath );
				nativeAd.setMainImgData( imageData );
			}
			if( nativeAd.getIconImgId() == downloadedImgId )
			{
				nativeAd.setIconFilePath( filepath );
				nativeAd.setIconImgData( imageData );
			}
		}
		
		
		// Only the second image to finish passes this check, because both data arrays and both
		// paths must be set; the first one only stores its half. The ad then replaces any ad
		// published under the same placement.
		if(nativeAd.getMainImgData() != null && 
				nativeAd.getIconImgData() != null &&
					nativeAd.getMainFilePath() != null &&
						nativeAd.getIconFilePath() != null)
		{
			// the images have been successfully downloaded
			// now we can add this to the natived ad placement
			BBBNativeAdPlacement nativeAdList = new BBBNativeAdPlacement(nativeAd.getPlacementName());
			nativeAdList.addNativeAd(nativeAd);
	
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "download complete: " + nativeAd.getPlacementName());
			
			nativeAdDictionary.put(nativeAd.getPlacementName(), nativeAdList);
			
			BBBMediator.loadSucceeded(nativeAd.getNetwork());
		}
	}
	
	public void loadImageFailed(long downloadedImgId, String failReason)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "loadImageFailed");
		
		// An id with no mapped ad is only logged; otherwise the mediator gets
		// NATIVEAD_IMAGE_LOAD_FAILED with the text stored under the key reason.
		BBBNativeAd nativeAd = downloadMap.get(downloadedImgId);
		
		if(nativeAd == null)
			Log.e(LOG_TAG, "nativeAd is null for id: " + downloadedImgId);
		else
		{
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_IMAGE_LOAD_FAILED);
			event.addData("reason", failReason);
			
			BBBMediator.loadFailed( nativeAd.getNetwork(), event );
		}
	}
	
	public void loadSucceeded(BBBNativeAd nativeAd)
	{
		// Publishes a ready ad with no download step: a new placement holding only this ad
		// replaces any existing one with that name, and then the mediator is told.
		BBBNativeAdPlacement nativeAdList = new BBBNativeAdPlacement(nativeAd.getPlacementName());
		nativeAdList.addNativeAd(nativeAd);

		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "load succeeded: " + nativeAd.getPlacementName());
		
		nativeAdDictionary.put(nativeAd.getPlacementName(), nativeAdList);
		
		BBBMediator.loadSucceeded(nativeAd.getNetwork());
	}
	
	private File createDirectoryStructure()
    {
		// NativeAds sits under the app's internal files directory; mkdir returns false when it
		// already exists, so existence is checked afterwards instead.
		File directory = new File(BBBAds.getContext().getFilesDir(), "NativeAds");
		
		if(directory != null)
			directory.mkdir();
		
		if( directory == null || !directory.exists() )
		{
			BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "Could not create directory NativeAds in internal storage");
			return null;
		}

        return directory;
    }
	
	private String writeImageToStorage(byte[] data, String fileName)
	{
		// Stays empty unless the write completes, so a missing directory or any exception returns
		// an empty string, which onDownloadComplete treats as a failure.
		String path = "";
		
        try
        {
        	File directory = createDirectoryStructure();
        	
        	if( directory != null )
        	{
				File file = new File(directory, fileName);
				// Try-with-resources closes the stream even when the write throws; an existing
				// file with this name is overwritten.
				try (FileOutputStream fos = new FileOutputStream(file))
				{
					fos.write(data);
				}
				
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Wrote " + data.length + " bytes into " + file.getPath());
				
				path = file.getPath();
        	}
        }
        catch (Exception e)
        {
        	BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, LOG_TAG + ": " + e.getMessage());
        }
        
        return path;
	}
	
	/**
	 * Sends a form-encoded POST on a background thread and passes the response text to the
	 * listener, if one was given.
	 */
	public static class SendPostRequest extends AsyncTask<HashMap<String, Object>, Void, Void>
	{
		private String urlString; // URL to call
		private BBBRequestListener listener;
		
		public SendPostRequest(String url, BBBRequestListener listener)
		{
			this.urlString    = url;
			this.listener     = listener;
		}
		
		public SendPostRequest(String url)
		{
			this.urlString = url;
		}

		/** The system calls this to perform work in a background thread. **/
		@Override
		public Void doInBackground(HashMap<String, Object>... params)
		{
			try
			{
				URL url = new URL(this.urlString);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoOutput(true);
				 
				httpURLConnection.setRequestMethod("POST");
				
				StringBuilder postReq = new StringBuilder();
				
				// Builds key=value pairs from the first map only, each part URL-encoded as UTF-8,
				// e.g. {a=1, b=x y} gives a=1&b=x+y&; pair order follows HashMap iteration.
				for( String param : params[0].keySet() )
				{
					postReq.append( URLEncoder.encode(param, "UTF-8") ).append("=").append( URLEncoder.encode(String.valueOf(params[0].get(param)), "UTF-8") ).append("&");
				}
				
				// Drops the trailing ampersand left by the loop.
				postReq.deleteCharAt( postReq.length() - 1 );
				
				String body = postReq.toString();
				 
				httpURLConnection.setRequestProperty( "Content-Length", Integer.toString(body.getBytes().length) );
			    
			    DataOutputStream wr = new DataOutputStream( httpURLConnection.getOutputStream() );
			    wr.writeBytes( body );
			    wr.flush();
			    wr.close();
				
			    InputStream in = httpURLConnection.getInputStream();
			    
				BufferedReader bin = new BufferedReader(new InputStreamReader(in));
				String read = "";
				String download = "";
				// Each line is joined back with a newline, so non-empty text always ends with one;
				// the listener runs on the background thread.
				while((read = bin.readLine()) != null)
					download = download.concat(read+"\n");
				in.close();
				bin.close();
				
				if( listener != null )
				{
					listener.onResponse( download );
				}
			}
			catch (Exception e)
			{
				// On any failure the error is logged and the listener is not called.
				Log.e(LOG_TAG, "could not send post request for url: " + this.urlString);
				e.printStackTrace();
				return null;
			}
			
			return null;
		}
	}
	
	/**
	 * Sends a GET to each URL in turn on a background thread and passes each response body to the
	 * listener separately.
	 */
	public static class SendRequest extends AsyncTask<String, Void, Void>
	{
		private BBBRequestListener listener;
		
		public SendRequest(BBBRequestListener listener)
		{
			this.listener     = listener;
		}
		
		public SendRequest()
		{
		}
		 
	    @Override
	    public Void doInBackground(String... urls)
	    {
	    	// A failing URL only prints its stack trace, and the loop moves on to the next one.
	    	for( String urlString : urls ) // loop through each URL that is called
			{
	 
				HttpURLConnection urlConnection = null;
				
				try
				{
					URL url               = new URL(urlString);
					urlConnection         = (HttpURLConnection) url.openConnection();
	
					InputStream vastStream = urlConnection.getInputStream();
			    	BufferedReader bin = new BufferedReader(new InputStreamReader(vastStream));
			    	String read = "";
			    	String download = "";
			    	while((read = bin.readLine()) != null)
			    		download = download.concat(read+"\n");
			    	vastStream.close();
			    	bin.close();
					
					if( listener != null )
					{
						listener.onResponse( download );
					}
					
					urlConnection.disconnect();
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
				finally
				{
					// Also runs after an exception, so a connection opened before the failure is
					// released.
					if( urlConnection != null )
						urlConnection.disconnect();
				}
				
			}
	
			return null;
		}
	}
}
