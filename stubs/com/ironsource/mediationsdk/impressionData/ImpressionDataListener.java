// Stand-in for the IronSource impression data listener (an ad service that can't run here).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener
{
	void onImpressionSuccess( ImpressionData a_impressionData );
}
