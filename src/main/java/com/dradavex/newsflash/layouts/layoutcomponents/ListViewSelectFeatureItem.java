package com.dradavex.newsflash.layouts.layoutcomponents;

import android.app.Activity;

import com.dradavex.newsflash.NativeAd;

/*
 *  An object representing each row item in a list view.
 */
public class ListViewSelectFeatureItem
{
	/*
	 * members
	 */
	private String titleText;   		// The row's selection title.
	private String iconPath;    		// The row's selection image.
	private NativeAd nativeAd;			// This will be used for detecting the user's selection.
	private Activity activity;

	/*
	 * constructor
	 */
	public ListViewSelectFeatureItem(NativeAd nativeAd, Activity activity)
	{
		// Title and icon path are read once from the ad here; later setters change only this row's
		// copy, never the ad itself. A null ad throws at this line.
		this.titleText = nativeAd.getTitleText();
		this.iconPath = nativeAd.getIconFilePath();
		this.nativeAd = nativeAd;
		this.activity = activity;
	}

	/*
	 * public
	 */
	public Activity getActivity() { return activity; }
	public String getIconPath() { return iconPath; }
	public NativeAd getNativeAd() { return nativeAd; }
	public String getTitleText() { return titleText; }
	public void setIconPath(String iconPath) { this.iconPath = iconPath; }
	public void setTitleText(String titleText) { this.titleText = titleText; }
}
