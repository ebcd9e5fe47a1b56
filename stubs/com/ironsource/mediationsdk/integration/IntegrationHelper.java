// Stand-in for the IronSource integration check (an ad service that can't run here): there are no
// adapters to check, so it only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper
{
	public static void validateIntegration( Activity a_activity )
	{
		Log.d( "IntegrationHelper", "No mediation adapters to validate." );
	}
}
