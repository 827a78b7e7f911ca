/*
 * Defines the callbacks through which the host learns of ad show results, clicks, dismissals, push
 * intents, JSON data downloads and per-index image downloads; the displayer sends a reason code
 * plus a JSONObject payload.
 */
package com.dradavex.newsflash;

import org.json.JSONObject;

public interface NewsFlashDelegate {
	
	public void onDismissed(String reason, JSONObject error);
	public void onAdClicked(String reason, JSONObject error);
	public void onShowSucceeded(String reason, JSONObject error);
	public void onShowFailed(String reason, JSONObject error);
	public void onHandleIntent(String pushData);
	public void onJsonDataDownloaded(String data);
	public void onJsonDataFailed(String error, String response);
	public void onImageDataDownloaded(String imageURL, int index);
	public void onImageDataFailed(String url, int index, String error);
	public void onImageDataDownloadComplete(String url);

}
