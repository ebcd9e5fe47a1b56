// Stand-in for AppLovin MAX's banner listener (an ad service that can't run here).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener
{
	void onAdExpanded( MaxAd a_ad );

	void onAdCollapsed( MaxAd a_ad );
}
