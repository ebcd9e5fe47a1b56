// Stand-in for the device's advertising-id service (Google Play services, not on this host): an id
// made once for the app and kept in its own preferences; limit-ad-tracking off.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String m_id;
		private final boolean m_limitAdTracking;

		public Info( String a_id, boolean a_limitAdTracking )
		{
			m_id = a_id;
			m_limitAdTracking = a_limitAdTracking;
		}

		public String getId()
		{
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return m_limitAdTracking;
		}
	}

	/** Blocks, like the service it stands in for, so callers must not be on the main thread. */
	public static synchronized Info getAdvertisingIdInfo( Context a_context )
	{
		if( Looper.myLooper() == Looper.getMainLooper() )
		{
			throw new IllegalStateException( "Advertising id asked for on the main thread" );
		}
		SharedPreferences l_prefs = a_context.getSharedPreferences( "advertising_id_service", Context.MODE_PRIVATE );
		String l_id = l_prefs.getString( "id", null );
		if( l_id == null )
		{
			l_id = UUID.randomUUID().toString();
			l_prefs.edit().putString( "id", l_id ).commit();
		}
		return new Info( l_id, false );
	}
}
