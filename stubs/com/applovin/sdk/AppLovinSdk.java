// Stand-in for the AppLovin SDK (an ad service that can't run here): initialisation answers on
// the main looper, and the SDK is enabled from then on.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk
{
	public interface SdkInitializationListener
	{
		void onSdkInitialized( AppLovinSdkConfiguration a_configuration );
	}

	private final String m_sdkKey;
	private String m_mediationProvider;
	private boolean m_enabled;

	private AppLovinSdk( String a_sdkKey )
	{
		m_sdkKey = a_sdkKey;
	}

	public static AppLovinSdk getInstance( String a_sdkKey, AppLovinSdkSettings a_settings, Context a_context )
	{
		// A new SDK each call here, so the enabled state is not shared; AppLovin hands back one
		// instance per key.
		return new AppLovinSdk( a_sdkKey );
	}

	public void setMediationProvider( String a_mediationProvider )
	{
		m_mediationProvider = a_mediationProvider;
	}

	public boolean isEnabled()
	{
		return m_enabled;
	}

	public void initializeSdk( final SdkInitializationListener a_listener )
	{
		new Handler( Looper.getMainLooper() ).post( () ->
		{
			m_enabled = true;
			a_listener.onSdkInitialized( new AppLovinSdkConfiguration() );
		} );
	}

	/** There is no debugger screen here: it logs what it would show. */
	public void showMediationDebugger()
	{
		Log.d( "AppLovinSdk", "Mediation debugger: key " + m_sdkKey + ", provider " + m_mediationProvider + ", enabled " + m_enabled );
	}
}
