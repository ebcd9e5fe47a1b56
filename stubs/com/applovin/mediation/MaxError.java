// Stand-in for an AppLovin MAX error (an ad service that can't run here): no mediated network is
// asked here, so an error has no waterfall.
package com.applovin.mediation;

public class MaxError
{
	private final int m_code;
	private final String m_message;

	public MaxError( int a_code, String a_message )
	{
		m_code = a_code;
		m_message = a_message;
	}

	public int getCode()
	{
		return m_code;
	}

	public String getMessage()
	{
		return m_message;
	}

	public MaxAdWaterfallInfo getWaterfall()
	{
		return null;
	}
}
