// Stand-in for SafeDK's thread monitor (an SDK monitor that is not rebuilt here): it reports nothing.
package com.safedk.android.internal.partials;

public class ThreadBridge
{
	public static void sendThreadReport( String a_sdk )
	{
	}
}
