package com.dradavex.newsflash.layouts.layoutcomponents;

import android.app.Activity;

import com.dradavex.newsflash.NativeAd;

/*
 *  An object representing each row item in a list view.
 */
public class ListViewWithFeatureItem
{
	/*
	 * members
	 */
	private String titleText;    		// The row's main title.
	private String buttonText;    		// The row's jump out button text.
	private String iconPath; 			// The row's icon.
	private String descriptionText; 	// The row's description.
	private NativeAd nativeAd;			// This will be used for detecting the user's selection.
	private Activity activity;

	/*
	 * constructor
	 */
	public ListViewWithFeatureItem(NativeAd nativeAd, Activity activity)
	{
		// All four texts are read once from the ad, the button text from its action text and the
		// description from its main text. Setters change only this row's copy; the description has
		// no setter, so it keeps the ad's value. A null ad throws here.
		this.titleText = nativeAd.getTitleText();
		this.buttonText = nativeAd.getActionText();
		this.iconPath = nativeAd.getIconFilePath();
		this.descriptionText = nativeAd.getMainText();
		this.nativeAd = nativeAd;
		this.activity = activity;
	}

	/*
	 * public
	 */
	public Activity getActivity() { return activity; }
	public String getButtonText() { return buttonText; }
	public String getDescriptionText() { return this.descriptionText; }
	public String getIconPath() { return iconPath; }
	public NativeAd getNativeAd() { return nativeAd; }
	public String getTitleText() { return this.titleText; }
	public void setButtonText(String buttonText) { this.buttonText = buttonText; }
	public void setIconPath(String iconPath) { this.iconPath = iconPath; }
	public void setTitleText(String titleText) { this.titleText = titleText; }
}
