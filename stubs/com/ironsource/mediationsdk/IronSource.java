// Stand-in for the IronSource (LevelPlay) SDK (an ad service that can't run here): init answers on
// the main looper; a banner load answers there too, loaded (with an impression to the impression
// listeners) once initialised with a non-empty app key, else failed with no connection.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource
{
	public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

	/** The last consent given, for tests to read. */
	public static boolean consent;

	private static final List<ImpressionDataListener> s_impressionDataListeners = new CopyOnWriteArrayList<>();
	private static String s_appKey;
	private static boolean s_adaptersDebug;

	public static void setAdaptersDebug( boolean a_adaptersDebug )
	{
		s_adaptersDebug = a_adaptersDebug;
	}

	public static void addImpressionDataListener( ImpressionDataListener a_listener )
	{
		s_impressionDataListeners.add( a_listener );
	}

	public static void setConsent( boolean a_consent )
	{
		consent = a_consent;
	}

	public static void init( Activity a_activity, String a_appKey, InitializationListener a_listener, AD_UNIT... a_adUnits )
	{
		// The activity and ad units are ignored here.
		s_appKey = a_appKey;
		new Handler( Looper.getMainLooper() ).post( a_listener::onInitializationComplete );
	}

	public static void loadBanner( IronSourceBannerLayout a_banner )
	{
		loadBanner( a_banner, null );
	}

	public static void loadBanner( final IronSourceBannerLayout a_banner, String a_placementName )
	{
		// a_placementName is ignored here, while IronSource loads for the named placement.
		new Handler( Looper.getMainLooper() ).post( () ->
		{
			LevelPlayBannerListener l_listener = a_banner.m_listener;
			if ( a_banner.m_destroyed || l_listener == null )
				return;
			if ( s_appKey == null || s_appKey.isEmpty() )
			{
				l_listener.onAdLoadFailed( new IronSourceError( 520, "No internet connection" ) );
				return;
			}
			// Network, revenue and precision are fixed values here, while IronSource reports the
			// serving network's own.
			l_listener.onAdLoaded( new AdInfo( "ironSource", 0.01, "estimated" ) );
			for ( ImpressionDataListener l_impressionListener : s_impressionDataListeners )
				l_impressionListener.onImpressionSuccess( new ImpressionData( "ironSource", 0.01, "estimated" ) );
		} );
	}

	public static void destroyBanner( IronSourceBannerLayout a_banner )
	{
		a_banner.m_destroyed = true;
	}
}
