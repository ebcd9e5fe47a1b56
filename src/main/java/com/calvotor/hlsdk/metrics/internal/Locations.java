/*
 * Works out where metrics are sent. When State reports the cloud service available, the name is
 * assembled from a HiddenString chain with a sandbox-dependent prefix and a shared suffix;
 * otherwise a fixed HTTPS address is returned. prepareLocation also sets up default authentication
 * for the same sandbox mode.
 */
package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;

import com.calvotor.hlsdk.aws.Authentication;
import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.utilities.HiddenString;

public class Locations
{
	static public String location(boolean sandbox)
	{
		if(State.awsAvailable())
		{
			HiddenString l;
			if (sandbox) 
			{
				l =	new HiddenString().d().e().v();
			}
			else 
			{
				l = new HiddenString().p().r().o().d();
			}
			
			return l.dash().m().e().t().r().i().c().s().dash().k().i().n().e().s().i().s().fin();
		}
		else
		{
			return "https://sdk.example/metrics-k.php";
		}
	}

	static public String prepareLocation(boolean sandboxed, Context context)
	{
		// Authentication is prepared first, so a caller gets working credentials and the matching
		// destination in one call.
		Authentication.prepareDefaultAuthentication(sandboxed, context);
		return location(sandboxed);
	}
}
