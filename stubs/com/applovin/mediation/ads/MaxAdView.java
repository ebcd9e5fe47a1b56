// Stand-in for an AppLovin MAX banner or MREC view (an ad service that can't run here): a plain
// view; a load answers on the main looper, loaded and paid for a non-empty ad unit id, failed with
// a network error for an empty one. It loads only when asked: there is no refresh timer, only its
// switch (on, as the SDK's starts), which tests read; a destroyed view answers no more loads.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout
{
	private final String m_adUnitId;
	private MaxAdViewAdListener m_listener;
	private MaxAdRevenueListener m_revenueListener;
	public boolean autoRefresh = true;
	public boolean destroyed;

	public MaxAdView( String a_adUnitId, MaxAdFormat a_adFormat, AppLovinSdk a_sdk, Context a_context )
	{
		// The format is ignored here, so a banner and an MREC behave the same.
		super( a_context );
		m_adUnitId = a_adUnitId;
	}

	public void setListener( MaxAdViewAdListener a_listener )
	{
		m_listener = a_listener;
	}

	public void setRevenueListener( MaxAdRevenueListener a_revenueListener )
	{
		m_revenueListener = a_revenueListener;
	}

	public void loadAd()
	{
		new Handler( Looper.getMainLooper() ).post( () ->
		{
			if ( m_listener == null || destroyed )
				return;
			if ( m_adUnitId == null || m_adUnitId.isEmpty() )
			{
				m_listener.onAdLoadFailed( m_adUnitId, new MaxError( MaxFullscreenAd.NETWORK_ERROR, MaxFullscreenAd.NO_AD_UNIT ) );
				return;
			}
			MaxAd l_ad = new MaxAd( m_adUnitId );
			m_listener.onAdLoaded( l_ad );
			if ( m_revenueListener != null )
				m_revenueListener.onAdRevenuePaid( l_ad );
		} );
	}

	public void startAutoRefresh()
	{
		autoRefresh = true;
	}

	public void stopAutoRefresh()
	{
		autoRefresh = false;
	}

	public void destroy()
	{
		destroyed = true;
	}
}
