package com.dradavex.ads;

/** A network named in a test's config whose ad on screen takes the back press, as BBBMediator asks each network. */
public class BBBBackHandler {
	/**
	 * Always true, so the back press counts as handled by this network's ad.
	 */
	public static boolean onBackPressed() {
		return true;
	}
}
