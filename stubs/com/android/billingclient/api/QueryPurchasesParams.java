// Stand-in for Google Play Billing's QueryPurchasesParams (the Play Store service can't run here).
package com.android.billingclient.api;

public class QueryPurchasesParams
{
	public static final class Builder
	{
		public Builder setProductType( String a_productType )
		{
			// Ignores the type, which Play Billing keeps.
			return this;
		}

		public QueryPurchasesParams build()
		{
			return new QueryPurchasesParams();
		}
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
