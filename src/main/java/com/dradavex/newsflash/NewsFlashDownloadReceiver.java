/*
 * Does no filtering of its own: whatever intent arrives, with its context, goes straight to the
 * singleton NativeAdManager, which does all the work.
 */
package com.dradavex.newsflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// hands DownloadManager's DOWNLOAD_COMPLETE broadcast to the NativeAdManager
public class NewsFlashDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NativeAdManager.getInstance().onDownloadComplete(context, intent);
    }
}
