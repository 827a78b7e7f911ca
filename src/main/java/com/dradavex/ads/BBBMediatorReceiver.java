package com.dradavex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BBBMediatorReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BBBMediator.onReceive(context, intent);
	}

}
