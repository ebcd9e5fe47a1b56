// Stand-in for an IronSource error (an ad service that can't run here).
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
	private final int m_errorCode;
	private final String m_errorMessage;

	public IronSourceError( int a_errorCode, String a_errorMessage )
	{
		m_errorCode = a_errorCode;
		m_errorMessage = a_errorMessage;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}

	public String getErrorMessage()
	{
		return m_errorMessage;
	}

	@Override
	public String toString()
	{
		return m_errorCode + ": " + m_errorMessage;
	}
}
