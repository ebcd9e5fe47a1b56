// Stand-in for AppLovin MAX's rewarded ad listener (an ad service that can't run here).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener
{
	void onRewardedVideoStarted( MaxAd a_ad );

	void onRewardedVideoCompleted( MaxAd a_ad );

	void onUserRewarded( MaxAd a_ad, MaxReward a_reward );
}
