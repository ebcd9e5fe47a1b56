// Stand-in for AppLovin MAX's waterfall of a load (an ad service that can't run here).
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo
{
	List<MaxNetworkResponseInfo> getNetworkResponses();
}
