// Stand-in for Google Play Billing's BillingResult (the Play Store service can't run here).
package com.android.billingclient.api;

public class BillingResult
{
	private final int m_responseCode;
	private final String m_debugMessage;

	public BillingResult( int a_responseCode, String a_debugMessage )
	{
		m_responseCode = a_responseCode;
		m_debugMessage = a_debugMessage;
	}

	public int getResponseCode()
	{
		return m_responseCode;
	}

	public String getDebugMessage()
	{
		return m_debugMessage;
	}
}
