// Stand-in for AppLovin MAX's description of a mediated network (an ad service that can't run
// here).
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo
{
	String getName();
}
