// Stand-in for what AppLovin MAX's full-screen ads share (an ad service that can't run here): a
// load answers on the main looper, loaded for a non-empty ad unit id and failed with a network
// error for an empty one; a show answers displayed, paid, then hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd
{
	static final int NETWORK_ERROR = -1000;
	static final String NO_AD_UNIT = "Network error: no ad unit id to request";

	private final String m_adUnitId;
	MaxAdListener m_listener;
	private MaxAdRevenueListener m_revenueListener;
	private MaxAd m_readyAd;

	MaxFullscreenAd( String a_adUnitId )
	{
		m_adUnitId = a_adUnitId;
	}

	public void setRevenueListener( MaxAdRevenueListener a_revenueListener )
	{
		m_revenueListener = a_revenueListener;
	}

	public void loadAd()
	{
		new Handler( Looper.getMainLooper() ).post( () ->
		{
			if ( m_adUnitId == null || m_adUnitId.isEmpty() )
			{
				if ( m_listener != null )
					m_listener.onAdLoadFailed( m_adUnitId, new MaxError( NETWORK_ERROR, NO_AD_UNIT ) );
				return;
			}
			m_readyAd = new MaxAd( m_adUnitId );
			if ( m_listener != null )
				m_listener.onAdLoaded( m_readyAd );
		} );
	}

	public boolean isReady()
	{
		return m_readyAd != null;
	}

	/** A shown ad is used up: the next show needs a new load. */
	public void showAd()
	{
		final MaxAd l_ad = m_readyAd;
		if ( l_ad == null )
			return;
		m_readyAd = null;
		new Handler( Looper.getMainLooper() ).post( () ->
		{
			if ( m_listener == null )
				return;
			m_listener.onAdDisplayed( l_ad );
			if ( m_revenueListener != null )
				m_revenueListener.onAdRevenuePaid( l_ad );
			Played( l_ad );
			m_listener.onAdHidden( l_ad );
		} );
	}

	/** Between displayed and hidden. */
	void Played( MaxAd a_ad )
	{
	}

	void Drop()
	{
		m_readyAd = null;
	}
}
