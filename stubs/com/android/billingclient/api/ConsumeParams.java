// Stand-in for Google Play Billing's ConsumeParams (the Play Store service can't run here).
package com.android.billingclient.api;

public class ConsumeParams
{
	public static final class Builder
	{
		private String m_purchaseToken;

		public Builder setPurchaseToken( String a_purchaseToken )
		{
			m_purchaseToken = a_purchaseToken;
			return this;
		}

		public ConsumeParams build()
		{
			// Builds without a token here; Play Billing's build() throws IllegalArgumentException
			// then.
			return new ConsumeParams( m_purchaseToken );
		}
	}

	private final String m_purchaseToken;

	private ConsumeParams( String a_purchaseToken )
	{
		m_purchaseToken = a_purchaseToken;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public String getPurchaseToken()
	{
		return m_purchaseToken;
	}
}
