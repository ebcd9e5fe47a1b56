// Stand-in for AppLovin MAX's revenue listener (an ad service that can't run here).
package com.applovin.mediation;

public interface MaxAdRevenueListener
{
	void onAdRevenuePaid( MaxAd a_ad );
}
