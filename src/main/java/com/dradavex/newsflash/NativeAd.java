/*
 * Holds one native ad's text, image URLs, file paths, image bytes and ids, plus extra and
 * advertiser data, through plain getters and setters. Identity rests on uniqueId alone: equals and
 * hashCode use only that field, so two ads with different content but the same id count as equal
 * in hash sets and as map keys. toDictionary flattens the text fields and the id into a string
 * map.
 */
package com.dradavex.newsflash;

import java.util.HashMap;

public class NativeAd 
{
	/**
	 * String fields start as "" rather than null, so their getters return "" until a setter runs.
	 */
	private String	placementName = "";
	private String	mainFilePath = "";
	private String	iconFilePath = "";
	private String	titleText = "";
	private String	mainText = "";
	private String	actionText = "";
	private String	mainImgUrl = "";
	private String	iconImgUrl = "";
	private String	videoUrl = "";
	private String	extraData = "";
	/**
	 * Image ids default to 0 until set.
	 */
	private long	mainImgId = 0;
	private long	iconImgId = 0;
	/**
	 * Image bytes stay null until set; the setters store the given array reference itself.
	 */
	private byte[] 	mainImgData = null;
	private byte[] 	iconImgData = null;
	private int uniqueId = 0;
	/**
	 * Has no initializer, so getAdvertiserData returns null until setAdvertiserData stores the
	 * caller's map, which is kept by reference.
	 */
	private HashMap <String, Object> advertiserData;
	
	public NativeAd (int unique_id)
	{
		uniqueId = unique_id;
	}
	
	/**
	 * The instanceof check also accepts subclasses; no other field is compared.
	 */
	public boolean equals (Object obj)
	{
		if ((obj == null) || !(obj instanceof NativeAd))
			return false;
		
		NativeAd nativeAd = (NativeAd)obj;
		return (this.uniqueId == nativeAd.uniqueId);
	}
	
	public String getActionText() {
		return actionText;
	}

	public HashMap<String, Object> getAdvertiserData() {
		return advertiserData;
	}

	public String getExtraData() {
		return extraData;
	}

	public String getIconFilePath() {
		return iconFilePath;
	}

	public byte[] getIconImgData() {
		return iconImgData;
	}

	public long getIconImgId() {
		return iconImgId;
	}

	public String getIconImgUrl() {
		return iconImgUrl;
	}

	public String getMainFilePath() {
		return mainFilePath;
	}

	public byte[] getMainImgData() {
		return mainImgData;
	}

	public long getMainImgId() {
		return mainImgId;
	}

	public String getMainImgUrl() {
		return mainImgUrl;
	}

	public String getMainText() {
		return mainText;
	}

	public String getPlacementName() {
		return placementName;
	}

	public String getTitleText() {
		return titleText;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Hashes the same single field equals compares, so equal ads always share a hash.
	 */
	public int hashCode() 
	{
		return Integer.hashCode(uniqueId);
	}
	
	public void setActionText(String actionText) {
		this.actionText = actionText;
	}
	
	public void setAdvertiserData(HashMap<String, Object> advertiserData) {
		this.advertiserData = advertiserData;
	}
	
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	
	public void setIconFilePath(String iconFilePath) {
		this.iconFilePath = iconFilePath;
	}
	
	public void setIconImgData(byte[] iconImgData) {
		this.iconImgData = iconImgData;
	}
	
	public void setIconImgId(long iconImgId) {
		this.iconImgId = iconImgId;
	}
	
	public void setIconImgUrl(String iconImgUrl) {
		this.iconImgUrl = iconImgUrl;
	}
	
	public void setMainFilePath(String mainFilePath) {
		this.mainFilePath = mainFilePath;
	}
	
	public void setMainImgData(byte[] mainImgData) {
		this.mainImgData = mainImgData;
	}
	
	public void setMainImgId(long mainImgId) {
		this.mainImgId = mainImgId;
	}
	
	public void setMainImgUrl(String mainImgUrl) {
		this.mainImgUrl = mainImgUrl;
	}
	
	public void setMainText(String mainText) {
		this.mainText = mainText;
	}
	
	public void setPlacementName(String placementName) {
		this.placementName = placementName;
	}
	
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}
	
	/**
	 * Changes both equality and hash, so an ad already held in a HashSet or used as a HashMap key
	 * can no longer be found there after this call.
	 */
	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	/**
	 * Renames fields as keys, for example mainText becomes "description" and uniqueId 42 becomes
	 * "42". Image bytes, image ids and advertiserData are left out, and a value is null only if
	 * its setter was given null.
	 */
	public HashMap<String, String> toDictionary()
	{
		HashMap<String, String> mapReturn = new HashMap<String, String>();
		mapReturn.put("main_path", getMainFilePath());
		mapReturn.put("icon_path", getIconFilePath());
		mapReturn.put("title", getTitleText());
		mapReturn.put("description", getMainText());
		mapReturn.put("action", getActionText());
		mapReturn.put("id", String.valueOf(getUniqueId()));
		mapReturn.put("placement", getPlacementName());
		mapReturn.put("main_url", getMainImgUrl());
		mapReturn.put("icon_url", getIconImgUrl());
		mapReturn.put("video", getVideoUrl());
		mapReturn.put("extra_data", getExtraData());
		return mapReturn;
	}
}
