/*
 * Callbacks an app passes to CrossPromo.init to learn about a placement's data and image loads,
 * clicks, dismissals, show results and deep links. CrossPromo calls each one from the matching
 * NewsFlash event; image callbacks carry the ad's unique id.
 */
package com.dradavex.newsflash;

import org.json.JSONObject;

public interface CrossPromoDelegate {
		public void onDataSucceeded(String placementName);
		public void onDataFailed(String placementName, String errorString);
		public void onLoadSucceeded(String placementName, int uniqueId);
		public void onLoadComplete(String placementName);
		public void onLoadFailed(String placementName, int uniqueId, String errorString);
		public void onClicked(String placementName, JSONObject params);
		public void onDeepLink(String data);
		public void onDismissed(String placementName, JSONObject params);
		public void onShowFailed(String placementName, JSONObject params);
		public void onShowSucceeded(String placementName, JSONObject params);
}
