// Stand-in for an AppLovin MAX interstitial (an ad service that can't run here); see
// MaxFullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd
{
	public MaxInterstitialAd( String a_adUnitId, AppLovinSdk a_sdk, Activity a_activity )
	{
		super( a_adUnitId );
	}

	public void setListener( MaxAdListener a_listener )
	{
		m_listener = a_listener;
	}

	public void destroy()
	{
		m_listener = null;
		Drop();
	}
}
