// Stand-in for the IronSource mediation SDK (an ad service, not served here): a network with no ad to give.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener {
	void onOfferwallAvailable(boolean available);
	void onOfferwallOpened();
	void onOfferwallShowFailed(IronSourceError error);
	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
	void onOfferwallClosed();
	void onGetOfferwallCreditsFailed(IronSourceError error);
}
