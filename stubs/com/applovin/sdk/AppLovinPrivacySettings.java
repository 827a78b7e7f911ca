// Stand-in for the AppLovin SDK (an ad service, not served here): a network with no ad to give.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	public static void setHasUserConsent(boolean consent, Context context) {}
}
