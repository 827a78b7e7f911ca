/*
 * Holds one native ad's texts, image urls, downloaded file paths, ids and raw image bytes, plus
 * the network that produced it and a map of network-specific objects. The network and unique id
 * are set at construction, and everything else is filled in later through setters. toDictionary
 * flattens the text, path and url fields into a map of strings.
 */
package com.dradavex.ads;

import java.util.HashMap;

public class BBBNativeAd {
	private static final String LOG_TAG = "BBBNativeAd";
	/**
	 * String fields default to empty, so toDictionary yields empty strings rather than null unless
	 * a setter stores null.
	 */
	private String placementName = "";
	private String mainFilePath = "";
	private String iconFilePath = "";
	private String titleText = "";
	private String mainText = "";
	private String actionText = "";
	/**
	 * Image ids default to 0 and are not part of toDictionary.
	 */
	private long mainImgId= 0;
	private long iconImgId = 0;
	private String mainImgUrl = "";
	private String iconImgUrl = "";
	/**
	 * Written as its decimal string under the "id" key; BBBFacebookAds logs it beside the
	 * placement name.
	 */
	private int uniqueId;
	private BBBNetwork network;
	/**
	 * Null until set; BBBFacebookAds supplies a map holding its SDK object under "fbnativead" and
	 * reads that key back from here for impressions and clicks.
	 */
	private HashMap<String, Object> advertiserData;
	/**
	 * Raw image bytes, null until set and left out of toDictionary.
	 */
	private byte[] mainImgData = null;
	private byte[] iconImgData = null;

	public BBBNativeAd(BBBNetwork network, int id){
		this.network = network;
		uniqueId = id;
	}

	/**
	 * Builds a new map on each call with nine entries; mainText and actionText appear under
	 * "description" and "action". Ids, byte data, network and advertiser data are left out.
	 */
	public HashMap<String, String> toDictionary(){
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("main_path", getMainFilePath());
		dict.put("icon_path", getIconFilePath());
		dict.put("title", getTitleText());
		dict.put("description", getMainText());
		dict.put("action", getActionText());
		dict.put("id", String.valueOf(getUniqueId()));
		dict.put("placement", getPlacementName());
		dict.put("main_url", getMainImgUrl());
		dict.put("icon_url", getIconImgUrl());

		return dict;
	}

	public String getMainFilePath() {
		return mainFilePath;
	}

	public void setMainFilePath(String mainFilePath) {
		this.mainFilePath = mainFilePath;
	}

	public String getIconFilePath(){
		return iconFilePath;
	}

	public void setIconFilePath(String iconFilePath) {
		this.iconFilePath = iconFilePath;
	}

	public long getMainImgId() {
		return mainImgId;
	}

	public void setMainImgId(long mainImgId) {
		this.mainImgId = mainImgId;
	}

	public long getIconImgId() {
		return iconImgId;
	}

	public void setIconImgId(long iconImgId) {
		this.iconImgId = iconImgId;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	/**
	 * Overwrites the id given to the constructor.
	 */
	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	public BBBNetwork getNetwork() {
		return network;
	}

	public void setNetwork(BBBNetwork network) {
		this.network = network;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getMainText() {
		return mainText;
	}

	public void setMainText(String mainText) {
		this.mainText = mainText;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public String getPlacementName() {
		return placementName;
	}

	public void setPlacementName(String placementName) {
		this.placementName = placementName;
	}

	public String getMainImgUrl() {
		return mainImgUrl;
	}

	public void setMainImgUrl(String mainImgUrl) {
		this.mainImgUrl = mainImgUrl;
	}

	public String getIconImgUrl() {
		return iconImgUrl;
	}

	public void setIconImgUrl(String iconImgUrl) {
		this.iconImgUrl = iconImgUrl;
	}

	/**
	 * Returns the stored map itself, so a caller's changes to it show up here.
	 */
	public HashMap<String, Object> getAdvertiserData() {
		return advertiserData;
	}

	public void setAdvertiserData(HashMap<String, Object> advertiserData) {
		this.advertiserData = advertiserData;
	}

	public byte[] getMainImgData() {
		return mainImgData;
	}

	public void setMainImgData(byte[] mainImgData) {
		this.mainImgData = mainImgData;
	}

	public byte[] getIconImgData() {
		return iconImgData;
	}

	public void setIconImgData(byte[] iconImgData) {
		this.iconImgData = iconImgData;
	}



}
