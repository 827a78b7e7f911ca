/*
 * Holds the ads published under one placement name and serves them by id for click and impression
 * lookups, as JSON, or as the first ad's image bytes.
 */
package com.dradavex.ads;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Represents a list of native ads under a single placement **/
public class BBBNativeAdPlacement
{
	private static final String LOG_TAG = "BBBNativeAdPlacement";
	
	private ArrayList<BBBNativeAd> nativeAds;
	public String placementName;
	
	public BBBNativeAdPlacement(String placementName)
	{
		this.placementName = placementName;
		nativeAds = new ArrayList<BBBNativeAd>();
	}
	
	public void addNativeAd(BBBNativeAd ad)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "addNativeAd");
		
		// Null ads are logged and not stored.
		if( ad == null )
			Log.e(LOG_TAG, "ad is null");
		else
			nativeAds.add(ad);
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up here.
	 */
	public ArrayList<BBBNativeAd> getNativeAds()
	{
		return nativeAds;
	}
	
	/** converts the native ads into a json representation **/
	public String getJsonRepresentation()
	{
		// Produces {"ad_list":[...],"placement_name":...}, with each entry built from the ad's
		// toDictionary map; a JSONException yields an empty string.
		JSONArray jArray = new JSONArray();
		JSONObject placement  = new JSONObject();
		String jString = "";
		
		try
		{
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "nativeAds.size = " + nativeAds.size());
			
			for(int index = 0; index < nativeAds.size(); index++)
			{
				JSONObject nativeAd = new JSONObject( nativeAds.get(index).toDictionary() );
				jArray.put(nativeAd);
			}
			
			// Create a json object and add the array containing the native ads
			placement.put("ad_list", jArray); 
			placement.put("placement_name", this.placementName);
			
			jString = placement.toString();
			
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "error converting ad placement to json");
			e.printStackTrace();
		}
		
		return jString;
	}
	
	public byte[] getMainImgData()
	{
		byte[] mainImgData = null;
		
		// Only the first ad's image is used; the result is null when the list is empty.
		if( nativeAds.size() > 0 )
			mainImgData = nativeAds.get(0).getMainImgData();
		
		return mainImgData;
	}
	
	public byte[] getIconImgData()
	{
		byte[] iconImgData = null;
		
		if( nativeAds.size() > 0 )
			iconImgData = nativeAds.get(0).getIconImgData();
		
		return iconImgData;
	}
	
	public BBBNativeAd getAdById(int id)
	{
		BBBNativeAd nativeAd = null;
		
		// Linear search that returns the first ad with a matching unique id, or null.
		for( BBBNativeAd ad : nativeAds )
		{
			if(ad.getUniqueId() == id)
			{
				nativeAd = ad;
				break;
			}
		}
		
		return nativeAd;
	}
}
