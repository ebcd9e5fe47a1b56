/*
 * Logging and debug helpers gated by one compile-time switch, with a tag per subsystem for
 * filtering logcat output.
 */
package com.calvotor.sonicboomandroid;

import android.util.Log;

public final class HLDebug {
	/**
	 * With this false, every method below is a no-op: nothing reaches logcat and ForceException
	 * never throws.
	 */
	public final static boolean DEBUG_ENABLED = false;
	
	public static final String TAG_NOTIFICATIONS = "HL_NOTIFICATIONS";
	public static final String TAG_ANALYTICS = "HL_ANALYTICS";
	public static final String TAG_BILLING = "HL_BILLING";
	public static final String TAG_ADS = "HL_ADS";
	public static final String TAG_GENERAL = "HL_GENERAL";
	public static final String TAG_GPG = "HL_GPG";
	public static final String TAG_NOAH = "HL_NOAH";
	public static final String TAG_SOCIAL = "HL_SOCIAL";
	public static final String TAG_CLOUD = "HL_CLOUD";
	
	public static void ForceException(String message) {
		if (DEBUG_ENABLED)
			throw new RuntimeException(message);
	}
	
	public static void Log(String tag, String message)
	{
		if (DEBUG_ENABLED)
			Log.d(tag, message);	
	}
	
	public static void LogWarn(String tag, String message)
	{
		if (DEBUG_ENABLED)
			Log.w(tag, message);	
	}
	
	public static void LogError(String tag, String message)
	{
		if (DEBUG_ENABLED)
			Log.e(tag, message);	
	}
	
	/**
	 * Empty whatever the switch is set to.
	 */
	public static void PrintStackTrace()
	{
	}
}
