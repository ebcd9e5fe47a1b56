// Stand-in for Google Play Billing's AcknowledgePurchaseParams (the Play Store service can't run here).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams
{
	public static final class Builder
	{
		private String m_purchaseToken;

		public Builder setPurchaseToken( String a_purchaseToken )
		{
			m_purchaseToken = a_purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build()
		{
			// A missing token builds here, where the Play library throws IllegalArgumentException.
			return new AcknowledgePurchaseParams( m_purchaseToken );
		}
	}

	private final String m_purchaseToken;

	private AcknowledgePurchaseParams( String a_purchaseToken )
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
