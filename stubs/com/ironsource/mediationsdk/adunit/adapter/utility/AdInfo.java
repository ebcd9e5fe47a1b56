// Stand-in for the IronSource (LevelPlay) ad info (an ad service that can't run here).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo
{
	private final String m_adNetwork;
	private final Double m_revenue;
	private final String m_precision;

	public AdInfo( String a_adNetwork, Double a_revenue, String a_precision )
	{
		m_adNetwork = a_adNetwork;
		m_revenue = a_revenue;
		m_precision = a_precision;
	}

	public String getAdNetwork()
	{
		return m_adNetwork;
	}

	public Double getRevenue()
	{
		return m_revenue;
	}

	public String getPrecision()
	{
		return m_precision;
	}
}
