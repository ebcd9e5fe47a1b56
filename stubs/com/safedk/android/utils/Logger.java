// Stand-in for SafeDK's logger (an SDK monitor that is not rebuilt here): it logs to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger
{
	public static void d( String a_message )
	{
		Log.d( "SafeDK", a_message );
	}
}
