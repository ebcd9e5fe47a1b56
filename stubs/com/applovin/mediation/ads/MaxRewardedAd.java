// Stand-in for an AppLovin MAX rewarded ad (an ad service that can't run here); see
// MaxFullscreenAd. A shown ad plays to its end and rewards the user.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd extends MaxFullscreenAd
{
	private MaxRewardedAd( String a_adUnitId )
	{
		super( a_adUnitId );
	}

	public static MaxRewardedAd getInstance( String a_adUnitId, AppLovinSdk a_sdk, Activity a_activity )
	{
		// A new ad each call here; AppLovin returns the same instance for the same ad unit id.
		return new MaxRewardedAd( a_adUnitId );
	}

	public void setListener( MaxRewardedAdListener a_listener )
	{
		m_listener = a_listener;
	}

	@Override
	void Played( MaxAd a_ad )
	{
		MaxRewardedAdListener l_listener = (MaxRewardedAdListener) m_listener;
		l_listener.onRewardedVideoStarted( a_ad );
		l_listener.onRewardedVideoCompleted( a_ad );
		l_listener.onUserRewarded( a_ad, new MaxReward( "", 0 ) );
	}
}
