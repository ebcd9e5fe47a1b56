// Stand-in for an AppLovin MAX ad (an ad service that can't run here): every ad here is served
// by AppLovin itself at one estimated figure.
package com.applovin.mediation;

public class MaxAd
{
	private final String m_adUnitId;

	public MaxAd( String a_adUnitId )
	{
		m_adUnitId = a_adUnitId;
	}

	public String getAdUnitId()
	{
		return m_adUnitId;
	}

	public double getRevenue()
	{
		// Fixed here; AppLovin reports each ad's own revenue.
		return 0.0125;
	}

	public String getRevenuePrecision()
	{
		return "estimated";
	}

	public String getNetworkName()
	{
		return "AppLovin";
	}
}
