// Stand-in for AppLovin MAX's answer of one mediated network (an ad service that can't run here).
package com.applovin.mediation;

public interface MaxNetworkResponseInfo
{
	MaxMediatedNetworkInfo getMediatedNetwork();

	MaxError getError();
}
