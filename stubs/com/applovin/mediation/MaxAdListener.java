// Stand-in for AppLovin MAX's ad listener (an ad service that can't run here).
package com.applovin.mediation;

public interface MaxAdListener
{
	void onAdLoaded( MaxAd a_ad );

	void onAdLoadFailed( String a_adUnitId, MaxError a_error );

	void onAdDisplayed( MaxAd a_ad );

	void onAdDisplayFailed( MaxAd a_ad, MaxError a_error );

	void onAdHidden( MaxAd a_ad );

	void onAdClicked( MaxAd a_ad );
}
