// Stand-in for SafeDK's network switch and request monitor (an SDK monitor that is not rebuilt
// here): every SDK may use the network, and no request is recorded.
package com.safedk.android.internal.partials;

public class NetworkBridge
{
	public static boolean isNetworkEnabled( String a_sdk )
	{
		return true;
	}

	public static void monitorRequest( String a_sdk, long a_startTime, String a_url )
	{
	}
}
