/*
 * Hands download-complete broadcasts to the native ad manager first, then passes every received
 * intent, that one included, to the mediator.
 */
package com.dradavex.ads;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BBBMediatorReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			BBBNativeAdManager.getInstance().onDownloadComplete(context, intent);
		}
		BBBMediator.onReceive(context, intent);
	}

}
