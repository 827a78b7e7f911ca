// Stand-in for Facebook Audience Network (an ad service, not served here): a network with no ad to give.
package com.facebook.ads;

public class RewardData {
	public RewardData(String userId, String currency) {}
}
