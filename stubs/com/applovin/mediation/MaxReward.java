// Stand-in for an AppLovin MAX reward (an ad service that can't run here).
package com.applovin.mediation;

public class MaxReward
{
	private final String m_label;
	private final int m_amount;

	public MaxReward( String a_label, int a_amount )
	{
		m_label = a_label;
		m_amount = a_amount;
	}

	public String getLabel()
	{
		return m_label;
	}

	public int getAmount()
	{
		return m_amount;
	}
}
