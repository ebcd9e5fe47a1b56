// Stand-in for the AppLovin SDK's settings (an ad service that can't run here).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings
{
	private boolean m_verboseLogging;

	public AppLovinSdkSettings( Context a_context )
	{
	}

	public void setVerboseLogging( boolean a_verboseLogging )
	{
		m_verboseLogging = a_verboseLogging;
	}
}
