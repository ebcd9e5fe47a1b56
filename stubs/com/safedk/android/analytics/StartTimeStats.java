// Stand-in for SafeDK's launch timing (an SDK monitor that is not rebuilt here): it times nothing.
package com.safedk.android.analytics;

public class StartTimeStats
{
	public enum LaunchStatus { Application }

	private static final StartTimeStats s_instance = new StartTimeStats();

	public static StartTimeStats getInstance()
	{
		return s_instance;
	}

	public void setLaunching( boolean a_launching, LaunchStatus a_status )
	{
	}

	public void startMeasure( String a_sdk, String a_method )
	{
	}

	public void stopMeasure( String a_method )
	{
	}
}
